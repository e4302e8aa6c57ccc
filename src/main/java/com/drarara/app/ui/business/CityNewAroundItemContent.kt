/*
 * Renders one list row for a business card. It looks up the card at the given index and marks it
 * as interested or saved by checking its id in the two id sets. It builds a discovery reason from
 * the user profile, then draws a CityCompactBusinessCard whose four callbacks each hand that same
 * card to the matching handler.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.BusinessCard
import com.drarara.app.model.UserProfile
import com.drarara.app.model.cityDiscoveryReason

internal class CityNewAroundItemContent(
    private val items: List<BusinessCard>,
    private val interestedBusinessCardIds: Set<String>,
    private val savedPostIds: Set<String>,
    private val userProfile: UserProfile,
    private val onCardClick: (BusinessCard) -> Unit,
    private val onBusinessActionClick: (BusinessCard) -> Unit,
    private val onDirectionsClick: (BusinessCard) -> Unit,
    private val onSaveClick: (BusinessCard) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val card = items[index]
        // An empty id set leaves every card unmarked.
        val isInterested =
            interestedBusinessCardIds.contains(card.id)
        val isSaved =
            savedPostIds.contains(card.id)
        val reason =
            cityDiscoveryReason(card, userProfile)

        CityCompactBusinessCard(
            card = card,
            isInterested = isInterested,
            isSaved = isSaved,
            reason = reason,
            onClick = {
                onCardClick(card)
            },
            onBusinessActionClick = {
                onBusinessActionClick(card)
            },
            onDirectionsClick = {
                onDirectionsClick(card)
            },
            onSaveClick = {
                onSaveClick(card)
            },
        )
    }
}
