/*
 * Renders the matching section for the currently selected filter. Because selectedFilterState is
 * read during composition, a change to that state recomposes this item. Card clicks write the
 * card's id into selectedCardState. Action, directions and save clicks go straight to the supplied
 * handlers.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.drarara.app.model.BusinessCard
import com.drarara.app.model.UserProfile

internal class CitysNewScreenMatchingItem(
    private val selectedCards: List<BusinessCard>,
    private val interestedBusinessCardIds: Set<String>,
    private val savedPostIds: Set<String>,
    private val userProfile: UserProfile,
    private val selectedCardState: MutableState<String>,
    private val onBusinessActionClick: (BusinessCard) -> Unit,
    private val onDirectionsClick: (BusinessCard) -> Unit,
    private val onSaveClick: (BusinessCard) -> Unit,
    private val selectedFilterState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The state's value is read here rather than in the constructor, which subscribes this
        // composable to filter changes.
        val filter =
            selectedFilterState.value

        CityMatchingSection(
            filter = filter,
            cards = selectedCards,
            interestedBusinessCardIds = interestedBusinessCardIds,
            savedPostIds = savedPostIds,
            userProfile = userProfile,
            onCardClick = { card ->
                selectedCardState.value =
                    card.id
            },
            onBusinessActionClick = onBusinessActionClick,
            onDirectionsClick = onDirectionsClick,
            onSaveClick = onSaveClick,
        )
    }
}
