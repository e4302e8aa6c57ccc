/*
 * Renders one search result row, chosen by index from a fixed result list. A click first records
 * the current query as a recent search and then marks the clicked result as selected. Both steps
 * go through shared mutable state.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.UniversalSearchResult

internal class SearchResultItemContent(
    private val items: List<UniversalSearchResult>,
    private val recentSearches: MutableState<List<String>>,
    private val smartQuery: MutableState<String>,
    private val selectedResult: MutableState<UniversalSearchResult?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items. The click lambda captures this exact result.
        val result = items[index]
        // The saved query is smartQuery's value when the click happens, not when the row was
        // composed.
        SearchResultRow(
            result = result,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp),
            onClick = {
                rememberSearch(recentSearches, smartQuery.value)
                selectedResult.value = result
            }
        )
    }
}
