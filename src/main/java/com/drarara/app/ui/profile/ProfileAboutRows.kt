/*
 * Shows the profile's location and interest fields as labeled rows inside a Column, followed by
 * two muted explanatory notes. List fields are flattened into comma-separated text, and the
 * neighborhood value appears only when the profile allows it.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.drarara.app.model.UserProfile

@Composable
internal fun ColumnScope.ProfileAboutRows(userProfile: UserProfile) {
    InfoRow("Current city", userProfile.currentCity)
    // When showNeighborhood is false the literal "Hidden" replaces the value, so the stored
    // neighborhood is not shown.
    InfoRow("Neighborhood", if (userProfile.showNeighborhood) userProfile.neighborhood else "Hidden")
    InfoRow("Hometown", userProfile.hometown)
    // joinToString(", ") turns ["Austin", "Denver"] into "Austin, Denver"; an empty list gives an
    // empty value rather than a placeholder.
    InfoRow("Cities I know", userProfile.citiesKnown.joinToString(", "))
    InfoRow("Travel help cities", userProfile.travelHelpCities.joinToString(", "))
    InfoRow("Interests", userProfile.interests.joinToString(", "))
    Text(
        text = "These details help JustLocalz show relevant local posts.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodySmall,
    )
    Text(
        text = "Privacy-safe: no exact home address, only city/neighborhood/interests.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}
