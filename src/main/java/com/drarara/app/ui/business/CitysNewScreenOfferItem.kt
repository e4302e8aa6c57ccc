/*
 * Shows the offers block as one lazy-list item, handing a capped list of offer cards plus the
 * shared me-too, saved and selection state to CityOfferListSection.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.UserProfile

@Composable
internal fun LazyItemScope.CitysNewScreenOfferItem(
    offerCards: List<BusinessCard>,
    interestedBusinessCardIds: Set<String>,
    savedPostIds: Set<String>,
    userProfile: UserProfile,
    selectedCard: MutableState<String>,
    onBusinessActionClick: (BusinessCard) -> Unit,
    onDirectionsClick: (BusinessCard) -> Unit,
    onSaveClick: (BusinessCard) -> Unit
) {
    // take(6) keeps the list's order and cuts it to at most six cards, so eight offers show the
    // first six. Tapping a card writes its id into selectedCard, and the other actions go to the
    // caller's callbacks unchanged.
    CityOfferListSection(
        cards = offerCards.take(6),
        meTooIds = interestedBusinessCardIds,
        savedIds = savedPostIds,
        userProfile = userProfile,
        onCardClick = { selectedCard.value = it.id },
        onMeTooClick = onBusinessActionClick,
        onDirectionsClick = onDirectionsClick,
        onSaveClick = onSaveClick
    )
}
