/*
 * Renders one business card as a row in a lazy list by working out its display flags and wiring
 * its tap targets to the caller's callbacks and shared selection state.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.UserProfile
import com.drarara.app.model.cityDiscoveryReason

@Composable
internal fun LazyItemScope.CitysNewScreenBusinessCardItem(
    card: BusinessCard,
    currentUserId: String,
    interestedBusinessCardIds: Set<String>,
    userProfile: UserProfile,
    savedPostIds: Set<String>,
    selectedCard: MutableState<String>,
    onBusinessActionClick: (BusinessCard) -> Unit,
    onDirectionsClick: (BusinessCard) -> Unit,
    onSaveClick: (BusinessCard) -> Unit
) {
    // The card counts as the user's own when ownerId equals currentUserId, and the me-too and
    // saved flags test whether card.id is in the given sets. A tap on the card body writes card.id
    // into selectedCard, which updates every reader of that caller-owned state, while the other
    // taps pass this card to the matching callback.
    CityHeroDiscoveryCard(
        card = card,
        isOwnCard = card.ownerId == currentUserId,
        isMeToo = card.id in interestedBusinessCardIds,
        reason = cityDiscoveryReason(card, userProfile),
        isSaved = card.id in savedPostIds,
        onCardClick = { selectedCard.value = card.id },
        onMeTooClick = { onBusinessActionClick(card) },
        onDirectionsClick = { onDirectionsClick(card) },
        onSaveClick = { onSaveClick(card) }
    )
}
