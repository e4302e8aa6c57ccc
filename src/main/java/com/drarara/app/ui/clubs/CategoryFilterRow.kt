/*
 * Lays out one CategoryChipItem per filter string in a horizontally scrolling row. All chips share
 * one selected-category state, so selecting a chip deselects the others.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
internal fun CategoryFilterRow(
    filters: List<String>,
    selectedCategory: MutableState<String>,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items have no keys, so they are tracked by position, and every item gets a null content
        // type through NullContentType.
        items(
            count = filters.size,
            key = null,
            contentType = ItemContentTypeFunction(NullContentType, filters),
        ) { index ->
            CategoryChipItem(filter = filters[index], selectedCategory = selectedCategory)
        }
    }
}
