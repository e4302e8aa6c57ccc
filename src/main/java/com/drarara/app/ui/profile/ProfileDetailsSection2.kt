/*
 * Shows a shorter profile summary inside a Column, adding role tags and two chat counts that the
 * caller supplies rather than reads from the profile.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.UserProfile

@Composable
internal fun ColumnScope.ProfileDetailsSection2(
    userProfile: UserProfile,
    availableClubChatsCount: Int,
    directChatsCount: Int,
) {
    InfoRow("Current city", userProfile.currentCity)
    // This uses the same rule as the about rows: "Hidden" is shown whenever showNeighborhood is
    // false.
    InfoRow("Neighborhood", if (userProfile.showNeighborhood) userProfile.neighborhood else "Hidden")
    InfoRow("Hometown", userProfile.hometown)
    InfoRow("Cities known", userProfile.citiesKnown.joinToString(", "))
    InfoRow("Role tags", userProfile.roleTags.joinToString(", "))
    // Counts appear as plain decimal text, so zero shows as "0".
    InfoRow("Club chats", availableClubChatsCount.toString())
    InfoRow("Direct chats", directChatsCount.toString())
}
