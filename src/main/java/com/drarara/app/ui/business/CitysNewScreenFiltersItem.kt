/*
 * Shows the city filter row as a lazy-list item, with the chosen filter kept in caller-owned
 * state.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.CitysNewScreenFiltersItem(
    cityFilters: List<String>,
    selectedFilter: MutableState<String>
) {
    // Reading selectedFilter.value here makes this item recompose when the filter changes, and a
    // pick writes straight back to that state.
    CityEditorialFilterRow(
        filters = cityFilters,
        selectedFilter = selectedFilter.value,
        onFilterSelected = { selectedFilter.value = it }
    )
}
