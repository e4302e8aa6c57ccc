/*
 * Adds a location-label picker to a lazy composer list. Calling the class as a function on
 * LazyListScope appends one item with a row of choice chips and a note below it. The chosen option
 * is stored in the caller-owned locationDisplayMode state as its exact display text, so any code
 * reading that state must compare against these same strings.
 */
package com.drarara.app.ui.moment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

// Adds the "Location label" section, letting the user pick how the location is shown.
internal class LocationLabelItem(
    private val locationDisplayMode: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            ComposerSection("Location label") {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The options are fixed literals. A chip is selected only when the state holds
                    // exactly that string, so any other state value leaves every chip unselected.
                    // A tap writes the label text itself, for example "City only".
                    items(
                        listOf(
                            "Place",
                            "Neighborhood",
                            "City only",
                            "No location label",
                        ),
                    ) { label ->
                        ChoiceChip(
                            label = label,
                            selected = label == locationDisplayMode.value,
                            onClick = {
                                locationDisplayMode.value = label
                            },
                        )
                    }
                }

                // The note sits under the chip row in the same section, in small muted text.
                Text(
                    text = "Approximate location never auto-publishes exact coordinates. You choose what label appears.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
