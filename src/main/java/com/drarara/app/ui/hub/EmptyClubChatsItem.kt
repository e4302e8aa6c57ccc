/*
 * Lazy-list item content for a club chats section with nothing to list. It reads chatSearchQuery
 * during composition and picks one set of texts when no search is active and another when a search
 * matched nothing. The explore button calls onFindPeopleOrGroup in both cases.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class EmptyClubChatsItem(
    private val onFindPeopleOrGroup: () -> Unit,
    private val chatSearchQuery: MutableState<String>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C757@34160L582:ChatHubScreen.kt#qxefgg")
        // When the composer is skipping and the changed flags report nothing new, the earlier
        // output is kept.
        if (composer.skipping && (changed and 17) == 16) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-37961586, changed, -1, "com.drarara.app.ui.hub.ChatHubScreen.<anonymous>.<anonymous>.<anonymous> (ChatHubScreen.kt:757)")
            }
            // Both texts test the same condition. For example, a query of only spaces counts as
            // blank, so the item shows "No club chats yet" with the join hint rather than "No
            // clubs found".
            MessageSectionEmptyState(
                if (chatSearchQuery.value.isBlank()) {
                    "No club chats yet"
                } else {
                    "No clubs found"
                },
                if (chatSearchQuery.value.isBlank()) {
                    "Join a local club to see its conversation here."
                } else {
                    "Try another club name, category, or neighborhood."
                },
                "Explore clubs",
                onFindPeopleOrGroup,
                composer,
                384,
                0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
