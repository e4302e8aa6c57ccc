/*
 * Shows every DiscoveryRadiusOption as a tappable row in a single-choice list, framed by two
 * explanatory texts. The chosen option lives in the caller's MutableState. Each row both reads it,
 * to decide its highlight, and writes it when tapped. A change therefore recomposes the list and
 * moves the highlight, without any local state.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.DiscoveryRadiusOption

@Composable
internal fun DiscoveryRadiusDialogContent(selectedOption: MutableState<DiscoveryRadiusOption>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "Choose how local your Home, Explore, Flash, City\u2019s New, and suggestions should be.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Rows follow the enum's declaration order. Each row compares itself with the current
        // value, so exactly one row is highlighted.
        DiscoveryRadiusOption.entries.forEach { option ->
            val selected = selectedOption.value == option
            Surface(
                onClick = { selectedOption.value = option },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = if (selected) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    // Unselected rows use surfaceVariant at 55% opacity, which keeps them visually
                    // behind the primaryContainer highlight.
                    MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                },
            ) {
                // The label is the raw enum constant name, shown without any formatting.
                Text(
                    text = option.name,
                    modifier = Modifier.padding(14.dp),
                    color = if (selected) {
                        // The text color is paired with the container color so that it contrasts
                        // in both states.
                        MaterialTheme.colorScheme.onPrimaryContainer
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                )
            }
        }
        Text(
            "Location permission is optional. When coordinates are unavailable, Townlink falls back to your neighborhood and city.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
