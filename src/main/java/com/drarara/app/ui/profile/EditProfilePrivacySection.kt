/*
 * Draws the privacy part of the profile editor inside a column: a chip row for the privacy level,
 * three switches and a fixed note about the home address. Each control reads and writes a
 * MutableState owned by the caller, so the caller keeps the edited values and every change
 * recomposes this section.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.drarara.app.model.profilePrivacyOptions

@Composable
internal fun ColumnScope.EditProfilePrivacySection(
    profilePrivacy: MutableState<String>,
    allowConnectRequests: MutableState<Boolean>,
    showNeighborhood: MutableState<Boolean>,
    showActivity: MutableState<Boolean>
) {
    // The selection is stored as the String the chip row passes back, with no check here against
    // profilePrivacyOptions.
    SelectableChipRow(
        options = profilePrivacyOptions,
        selected = profilePrivacy.value
    ) { profilePrivacy.value = it }
    // Each toggle writes its Boolean straight into the caller's state, and nothing here persists
    // it.
    ToggleRow(
        title = "Allow connect requests",
        subtitle = "Other users can request to connect. Chat still needs consent.",
        checked = allowConnectRequests.value
    ) { allowConnectRequests.value = it }
    ToggleRow(
        title = "Show neighborhood",
        subtitle = "Public preview can show Sector 5 level info, never exact address.",
        checked = showNeighborhood.value
    ) { showNeighborhood.value = it }
    ToggleRow(
        title = "Show activity on profile",
        subtitle = "Public preview can show posts and local activity.",
        checked = showActivity.value
    ) { showActivity.value = it }
    Text(
        text = "Your exact home address is never shown.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodySmall
    )
}
