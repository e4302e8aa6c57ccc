/*
 * Adds a category picker to a lazy composer list. Calling the class as a function on LazyListScope
 * appends one item that holds a horizontal row of filter chips, one for each LocalMomentCategory
 * entry. Tapping a chip writes that entry's name into the caller-owned selectedCategoryName state.
 */
package com.drarara.app.ui.moment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.drarara.app.model.LocalMomentCategory

// Adds the "Category" section with one chip per category to the composer list.
internal class CategoryItem(
    private val selectedCategory: LocalMomentCategory?,
    private val selectedCategoryName: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            ComposerSection("Category") {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A chip shows as selected when the fixed selectedCategory matches the entry
                    // or when the name state equals the entry's name. Taps change only the name
                    // state. The label lowercases the name, turns underscores into spaces and
                    // capitalizes the first letter, so an entry named ONE_TWO would show as One
                    // two.
                    items(LocalMomentCategory.entries) { category ->
                        FilterChip(
                            selected = selectedCategory == category || selectedCategoryName.value == category.name,
                            onClick = {
                                selectedCategoryName.value = category.name
                            },
                            label = {
                                Text(
                                    text = category.name.lowercase()
                                        .replace("_", " ")
                                        .replaceFirstChar { it.uppercase() },
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}
