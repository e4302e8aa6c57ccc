/*
 * Lazy list item that shows recent searches. Choosing one writes it to both the live query and the
 * debounced query, then records it again as a recent search.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SuggestedSearchesItem(
    private val smartQuery: MutableState<String>,
    private val debouncedQuery: MutableState<String>,
    private val recentSearches: MutableState<List<String>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        SuggestedSearches(
            searches = recentSearches.value,
            onSearchSelected = { search ->
                smartQuery.value = search
                debouncedQuery.value = search
                rememberSearch(recentSearches, search)
            },
            onRemoveSearch = { search ->
                recentSearches.value = recentSearches.value.filterNot { it == search }
            },
            onClearSearches = {
                recentSearches.value = emptyList()
            }
        )
    }
}
