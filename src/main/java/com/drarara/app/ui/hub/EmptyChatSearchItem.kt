/*
 * Builds the business section's empty-state item, worded by account type and by whether a search
 * is active.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun emptyChatSearchItem(
    isBusinessAccount: Boolean,
    chatSearchQuery: MutableState<String>
): @Composable LazyItemScope.() -> Unit = {
    MessageSectionEmptyState(
        title = if (chatSearchQuery.value.isBlank()) {
            // A blank query, empty or only whitespace, means no search is active, so the text says
            // no messages exist yet rather than that none matched.
            if (isBusinessAccount) "No customer messages yet" else "No business messages yet"
        } else {
            "No business chats found"
        },
        subtitle = if (isBusinessAccount) {
            "Customer inquiries from business profiles will appear here."
        } else {
            "Message a business from its profile to keep the inquiry here."
        }
    )
}
