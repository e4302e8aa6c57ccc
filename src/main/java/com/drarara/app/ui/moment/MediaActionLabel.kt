/*
 * Renders a short text label in bold labelMedium style with the theme's onSurfaceVariant color.
 */
package com.drarara.app.ui.moment

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun MediaActionLabel(label: String) {
    // The padding sits on the Text itself, so the 13 dp horizontal and 9 dp vertical spacing goes
    // with the label wherever it is placed.
    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
