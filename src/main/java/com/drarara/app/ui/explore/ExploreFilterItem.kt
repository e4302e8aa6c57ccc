/*
 * Renders the filter row as a lazy-list item, marking the given filter as selected and writing a
 * picked filter's name into shared state.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ExploreFilterItem(
    private val selectedFilter: SmartFilter,
    private val selectedFilterName: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Only the name is written here. The highlighted filter still comes from the constructor
        // argument, not from this state.
        val onFilterSelected = remember(selectedFilterName) {
            { filter: SmartFilter -> selectedFilterName.value = filter.name }
        }
        SearchFilterRow(
            selected = selectedFilter,
            onSelected = onFilterSelected,
        )
    }
}
