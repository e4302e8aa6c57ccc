/*
 * Renders a lazy-list empty-state item with fixed no-friends texts and a "Find people or group"
 * action that calls onFindPeopleOrGroup.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class NoFriendsEmptyStateItem(
    private val onFindPeopleOrGroup: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MessageSectionEmptyState(
            "No friends yet",
            "Search people and send a friend request.",
            "Find people or group",
            onFindPeopleOrGroup,
        )
    }
}
