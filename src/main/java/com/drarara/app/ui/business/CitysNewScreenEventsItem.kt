/*
 * Shows the events block of the city screen as one lazy-list item, handing a capped slice of event
 * cards plus the shared me-too, saved and selection state to CityEventsSection.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.UserProfile

@Composable
internal fun LazyItemScope.CitysNewScreenEventsItem(
    eventCards: List<BusinessCard>,
    interestedBusinessCardIds: Set<String>,
    savedPostIds: Set<String>,
    userProfile: UserProfile,
    selectedCard: MutableState<String>,
    onBusinessActionClick: (BusinessCard) -> Unit,
    onDirectionsClick: (BusinessCard) -> Unit,
    onSaveClick: (BusinessCard) -> Unit
) {
    // take(4) passes at most the first four events, so a list of ten shows four and an empty list
    // passes an empty list. Card taps store the tapped card's id in selectedCard, and the other
    // callbacks go through unchanged.
    CityEventsSection(
        cards = eventCards.take(4),
        meTooIds = interestedBusinessCardIds,
        savedIds = savedPostIds,
        userProfile = userProfile,
        onCardClick = { selectedCard.value = it.id },
        onMeTooClick = onBusinessActionClick,
        onDirectionsClick = onDirectionsClick,
        onSaveClick = onSaveClick
    )
}
