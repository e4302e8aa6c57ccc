/*
 * Shows buttons for 15, 30 and 60 minute intervals in a flow row, and clicking one stores its
 * value in the shared interval state.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class BusinessEditIntervalButtons(
    private val bookingInterval: MutableState<String>,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        listOf("15", "30", "60").forEach { minutes ->
            OutlinedButton(onClick = { bookingInterval.value = minutes }) {
                // Only an exact string match gets the check mark.
                Text((if (bookingInterval.value == minutes) "\u2713 " else "") + "$minutes min")
            }
        }
    }
}
