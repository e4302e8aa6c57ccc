/*
 * Renders the Top Result section of a search response as a lazy-list item: a section title
 * followed by one row for the response's top result. Clicking the row first passes the current
 * query to rememberSearch with the recent-searches state. It then stores the top result in the
 * shared selection state.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.SmartSearchResponse
import com.drarara.app.model.UniversalSearchResult

internal class ExploreTopResultItem(
    private val searchResponse: SmartSearchResponse,
    private val recentSearches: MutableState<List<String>>,
    private val smartQuery: MutableState<String>,
    private val selectedResult: MutableState<UniversalSearchResult?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SearchSectionTitle(
            title = "Top Result",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )
        val topResult = searchResponse.topResult
        // Keyed on the response and the two states that the handler reads. A new response object
        // therefore rebuilds the handler instead of selecting a result from an older response.
        val onClick = remember(
            recentSearches,
            smartQuery,
            searchResponse,
        ) {
            {
                rememberSearch(recentSearches = recentSearches, query = smartQuery.value)
                selectedResult.value = searchResponse.topResult
            }
        }
        SearchResultRow(
            result = topResult,
            onClick = onClick,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp),
        )
    }
}
