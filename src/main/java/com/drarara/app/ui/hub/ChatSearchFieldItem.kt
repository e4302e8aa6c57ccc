/*
 * Shows the chat search field as a lazy-list item that reads and writes the query through one
 * shared MutableState.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChatSearchFieldItem(
    private val chatSearchQuery: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MessagesSearchField(
            chatSearchQuery.value,
            remember(chatSearchQuery) {
                { newValue: String -> chatSearchQuery.value = newValue }
            },
        )
    }
}
