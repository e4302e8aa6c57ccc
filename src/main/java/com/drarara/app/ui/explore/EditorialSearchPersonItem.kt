/*
 * Renders one person row of a lazy search list by index. It passes the profile, together with the
 * viewer's context and the messaging callbacks, on to PersonSearchRow. The current user id and the
 * own-profile privacy flag are fixed when the item is built, so every row it draws gets the same
 * values.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository

internal class EditorialSearchPersonItem(
    private val items: List<FriendPublicProfile>,
    private val currentUserId: String,
    private val ownProfileIsPrivate: Boolean,
    private val onPersonClick: (FriendPublicProfile) -> Unit,
    private val repository: FriendRepository?,
    private val onMessage: (String) -> Unit,
    private val onOpenConversation: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val profile = items[index]
        // Exact string comparison of uids. A row whose uid matches the viewer's own id is flagged
        // as the current user.
        val isCurrentUser = profile.uid == currentUserId
        // Remembered per callback and profile, so recomposition reuses the handler until either of
        // them changes.
        val onClick = remember(onPersonClick, profile) {
            EditorialPersonClickAction(onPersonClick, profile)
        }
        // The repository may be null and is passed through as given.
        PersonSearchRow(
            profile = profile,
            isCurrentUser = isCurrentUser,
            ownProfileIsPrivate = ownProfileIsPrivate,
            onClick = onClick,
            repository = repository,
            onMessage = onMessage,
            onOpenConversation = onOpenConversation
        )
    }
}
