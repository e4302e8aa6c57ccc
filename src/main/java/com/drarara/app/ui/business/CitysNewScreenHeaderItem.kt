/*
 * Renders the editorial header with the city it should name. When the header's add-business action
 * fires, it sets showAddBusinessState to true.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.UserProfile

internal class CitysNewScreenHeaderItem(
    private val defaultCity: String,
    private val showAddBusinessState: MutableState<Boolean>,
    private val userProfile: UserProfile,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The city falls back in two steps: a non-blank defaultCity wins, then the profile's
        // currentCity, and if that is blank too, "Udaipur". For example, defaultCity " " with
        // currentCity "" gives "Udaipur".
        val city =
            if (defaultCity.isBlank()) {
                userProfile.currentCity
                    .ifBlank { "Udaipur" }
            } else {
                defaultCity
            }

        CitysNewEditorialHeader(
            city = city,
            onAddBusinessClick = {
                showAddBusinessState.value = true
            },
            modifier = Modifier.padding(
                start = 14.dp,
                top = 6.dp,
                end = 14.dp,
            ),
        )
    }
}
