/*
 * Draws one contact-suggestion row for a lazy-list index: it fetches the suggestion, works out
 * whether its matched user was requested, and passes an add handler and the invite callback to the
 * card.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.ContactDiscoveryResult

class SuggestionItemContent(
    private val items: List<ContactDiscoveryResult>,
    private val requestedPeopleIds: List<String>,
    private val onAddFriend: (UserProfile) -> Unit,
    private val onInvite: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val suggestion: ContactDiscoveryResult = this.items.get(index)
        // A suggestion with no matched user yields a null id, which the list of non-null ids never
        // contains, so such a row is never marked requested.
        val requested: Boolean = requestedPeopleIds.contains(suggestion.matchedUser?.userId)
        // Remembered per suggestion and callback, so recomposing the same row keeps one handler
        // instance.
        val onAdd: () -> Unit = remember(suggestion, onAddFriend) {
            PeopleYouMayKnowAddFriendAction(suggestion, onAddFriend)
        }
        ContactSuggestionCard(suggestion, requested, onAdd, onInvite)
    }
}
