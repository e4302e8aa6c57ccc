/*
 * Draws a section's label in bold, padded inside the chip, in a colour chosen to contrast with the
 * chip's background.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun SectionLabel(
    section: ClubSection,
    selected: Boolean,
) {
    // onPrimary matches the primary fill that ItemContent gives a selected chip, and onSurface
    // matches the surface fill of an unselected one.
    val color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    val style = MaterialTheme.typography.labelMedium
    Text(
        section.label,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        color = color,
        fontWeight = FontWeight.Bold,
        style = style,
    )
}
