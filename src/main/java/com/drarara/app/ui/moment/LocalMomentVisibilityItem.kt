/*
 * Shows a row of equal-width chips, one per moment visibility, followed by the description of the
 * current choice. A tap writes the enum name into shared state rather than the enum itself. The
 * highlight follows the selectedVisibility parameter, so it changes only once the caller
 * recomposes with the new value.
 */
package com.drarara.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.MomentVisibility

@Composable
internal fun LazyItemScope.LocalMomentVisibilityItem(
    selectedVisibility: MomentVisibility,
    selectedVisibilityName: MutableState<String>
) {
    ComposerSection(
        title = "Visibility"
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Public gets a globe prefix and every other entry gets a people prefix.
            MomentVisibility.entries.forEach { visibility ->
                val label = if (visibility == MomentVisibility.Public) {
                    "🌐 ${visibility.label}"
                } else {
                    "👥 ${visibility.label}"
                }
                // weight(1f) splits the row width evenly between all entries.
                ChoiceChip(
                    label = label,
                    selected = visibility == selectedVisibility,
                    onClick = { selectedVisibilityName.value = visibility.name },
                    modifier = Modifier.weight(1f)
                )
            }
        }
        // The description follows the selectedVisibility parameter, not the name held in state.
        Text(
            selectedVisibility.description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
