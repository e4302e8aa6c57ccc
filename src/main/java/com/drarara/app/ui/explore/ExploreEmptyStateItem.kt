/*
 * Draws the empty-search placeholder as a lazy-list item and tells SearchEmptyState whether the
 * shared query looks like a user lookup.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ExploreEmptyStateItem(
    private val smartQuery: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SearchEmptyState(
            isUserLookup = smartQuery.value.trim().startsWith("@"),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 40.dp),
        )
    }
}
