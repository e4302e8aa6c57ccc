/*
 * Draws one recommendation row for a lazy-list index: it fetches the profile, marks whether it was
 * already requested, gets a reason text and hands all of these to the card.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.drarara.app.model.UserProfile

class RecommendationItemContent(
    private val items: List<UserProfile>,
    private val requestedPeopleIds: List<String>,
    private val currentUser: UserProfile,
    private val onAddFriend: (UserProfile) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val person: UserProfile = this.items.get(index)
        // The check compares userId against every entry of the list, so it costs one scan per row.
        val requested: Boolean = requestedPeopleIds.contains(person.userId)
        val reason: String = recommendationReason(person, currentUser)
        // Keyed on both callback and profile, so the same handler is reused across recompositions
        // until either changes.
        val onAdd: () -> Unit = remember(onAddFriend, person) {
            AddFriendAction(onAddFriend, person)
        }
        PersonRecommendationCard(person, reason, requested, onAdd)
    }
}
