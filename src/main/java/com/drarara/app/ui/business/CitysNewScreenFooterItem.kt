/*
 * Draws the caught-up footer as one lazy-list item.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.UserProfile

internal class CitysNewScreenFooterItem(
    private val defaultCity: String,
    private val userProfile: UserProfile,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Blank or whitespace-only values fall through: defaultCity, then the profile's city, then
        // "Udaipur".
        val cityNameFooter = defaultCity.ifBlank { userProfile.currentCity.ifBlank { "Udaipur" } }
        CityCaughtUpFooter(cityNameFooter)
    }
}
