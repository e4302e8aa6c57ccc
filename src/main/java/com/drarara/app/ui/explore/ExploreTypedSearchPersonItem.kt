/*
 * Maps a lazy-list index to the profile at that position and hands it to PersonSearchRow with the
 * captured flags, repository and callbacks.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository

// This shim renders a person row in explore typed search results.
class ExploreTypedSearchPersonItem(
    private val items: List<FriendPublicProfile>,
    private val currentUserId: String,
    private val ownProfileIsPrivate: Boolean,
    private val onPersonClick: (FriendPublicProfile) -> Unit,
    private val friendRepository: FriendRepository,
    private val onMessage: (String) -> Unit,
    private val onOpenConversation: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // items must cover every index the list asks for, or this throws.
        val p = items[index]
        // Second argument is true only for the current user's row; the click lambda is remembered
        // per callback and profile.
        PersonSearchRow(
            p,
            p.uid == currentUserId,
            ownProfileIsPrivate,
            remember(onPersonClick, p) { { onPersonClick(p) } },
            repository = friendRepository,
            onMessage = onMessage,
            onOpenConversation = onOpenConversation
        )
    }
}
