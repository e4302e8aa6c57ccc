/*
 * Shows the "New Around You" block as one lazy-list item, passing a capped list of cards and the
 * caller's me-too, saved and selection state to CityNewAroundSection.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.UserProfile

@Composable
internal fun LazyItemScope.CitysNewScreenNewAroundItem(
    newAroundCards: List<BusinessCard>,
    interestedBusinessCardIds: Set<String>,
    savedPostIds: Set<String>,
    userProfile: UserProfile,
    selectedCard: MutableState<String>,
    onBusinessActionClick: (BusinessCard) -> Unit,
    onDirectionsClick: (BusinessCard) -> Unit,
    onSaveClick: (BusinessCard) -> Unit
) {
    // take(6) keeps at most the first six cards, so a list of nine shows six and a list of three
    // shows all three. A card tap stores that card's id in selectedCard, and the me-too,
    // directions and save callbacks are passed on as given.
    CityNewAroundSection(
        title = "New Around You",
        cards = newAroundCards.take(6),
        meTooIds = interestedBusinessCardIds,
        savedIds = savedPostIds,
        userProfile = userProfile,
        onCardClick = { selectedCard.value = it.id },
        onMeTooClick = onBusinessActionClick,
        onDirectionsClick = onDirectionsClick,
        onSaveClick = onSaveClick
    )
}
