/*
 * Shows the empty-state message for a search with no results, choosing its title from the query
 * text.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EditorialSearchEmptyItem(
    private val query: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Queries starting with "@" are username lookups
        EditorialExploreEmptyState(
            title = if (query.trim().startsWith("@")) "No user found for this username" else "No matching local results",
            body = "Try a name, @username, cafe, place, offer, event, or club."
        )
    }
}
