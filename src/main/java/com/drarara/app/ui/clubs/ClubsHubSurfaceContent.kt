/*
 * Lays out the inside of the banner as a column: a diagonal gradient from the primary to the
 * secondary container colour, a bold headline, a dimmer description and a button that calls the
 * supplied callback.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Gradient hero card content: title, subtitle and the "create club" button.
@Composable
internal fun ClubsHubSurfaceContent(
    onCreateClick: () -> Unit,
) {
    // The background comes before the padding, so the gradient fills the padded area as well, and
    // the 22.dp inset only moves the children.
    Column(
        modifier = Modifier
            .background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.primaryContainer,
                        MaterialTheme.colorScheme.secondaryContainer,
                    )
                )
            )
            .padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "Meet local clubs & groups",
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.headlineSmall,
        )
        // Alpha 0.78 keeps the headline's hue but lowers its contrast, so the description reads as
        // secondary text.
        Text(
            "Join nearby people around sports, rides, art, travel, society, and more.",
            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.78f),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The click goes straight to the caller, and no state is kept here, so the caller decides
        // what creating a club does.
        Button(
            onClick = onCreateClick,
            shape = RoundedCornerShape(14.dp),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
        ) { Text("+ Create your club") }
    }
}
