/*
 * Renders a club's page as one scrolling column: a header wired to the back, post, event and chat
 * callbacks, then either a placeholder or one row per post. It holds no state and passes every
 * callback straight through.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.NeedCard

@Composable
fun ClubContentScreen(
    club: Club,
    posts: List<NeedCard>,
    onBack: () -> Unit,
    onCreateBasicNeed: () -> Unit,
    onCreateEventNeed: () -> Unit,
    onOpenChat: () -> Unit,
    currentUserId: String,
    onPostAction: (NeedCard) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The header is a lazy item, so it scrolls away with the posts instead of staying pinned.
        item {
            ClubContentHeader(
                onBack = onBack,
                club = club,
                onCreatePost = onCreateBasicNeed,
                onCreateEvent = onCreateEventNeed,
                onOpenChat = onOpenChat
            )
        }
        // An empty list still shows the header, followed by a single placeholder item.
        if (posts.isEmpty()) {
            item { ClubEmptyState() }
        } else {
            // Keying rows by id keeps each row's state attached to its post when the list changes;
            // ids must be unique, as duplicate keys make the column throw.
            items(
                items = posts,
                key = { it.id }
            ) { post ->
                ClubPostItem(post, currentUserId, onPostAction)
            }
        }
    }
}
