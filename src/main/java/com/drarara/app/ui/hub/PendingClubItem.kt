/*
 * Renders one pending club row by index with fixed padding. Its retry handler is built only from
 * the shared club chats error state.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club

internal class PendingClubItem(
    private val items: List<Club>,
    private val clubChatsError: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val club = items[index]
        // Keyed only on the error state, so the handler is not rebuilt when the club at this index
        // changes.
        val onRetry = remember(clubChatsError) { ClubChatLockedClick(clubChatsError) }
        PendingClubMessageRow(
            club = club,
            onRetry = onRetry,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        )
    }
}
