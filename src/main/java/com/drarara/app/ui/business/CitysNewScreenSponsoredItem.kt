/*
 * Wraps the sponsored section as one lazy-list item. It passes the saved, interested and profile
 * state and the action callbacks straight through. Opening a card writes only that card's id into
 * the shared selectedCard state.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.UserProfile

internal class CitysNewScreenSponsoredItem(
    private val sponsoredCards: List<BusinessCard>,
    private val interestedBusinessCardIds: Set<String>,
    private val savedPostIds: Set<String>,
    private val userProfile: UserProfile,
    private val selectedCard: MutableState<String>,
    private val onBusinessActionClick: (BusinessCard) -> Unit,
    private val onDirectionsClick: (BusinessCard) -> Unit,
    private val onSaveClick: (BusinessCard) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // take(4) passes at most the first four sponsored cards, so six cards become four, and
        // three or none pass unchanged.
        CitySponsoredSection(
            sponsoredCards = sponsoredCards.take(4),
            interestedBusinessCardIds = interestedBusinessCardIds,
            savedPostIds = savedPostIds,
            userProfile = userProfile,
            onOpenCard = { selectedCard.value = it.id },
            onBusinessActionClick = onBusinessActionClick,
            onDirectionsClick = onDirectionsClick,
            onSaveClick = onSaveClick,
        )
    }
}
