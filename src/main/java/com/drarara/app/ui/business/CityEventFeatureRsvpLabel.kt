/*
 * Shows the RSVP button text for a featured event as a composable lambda object.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CityEventFeatureRsvpLabel(
    private val isInterested: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = if (isInterested) "Interested" else "I’m Interested",
            modifier = Modifier.padding(vertical = 13.dp),
            color = Color.White,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
