/*
 * Renders a chip's filter text in bold label style, using the on-secondary color when selected and
 * on-surface otherwise, to match the secondary or surface background that CategoryChipItem paints
 * behind it.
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
internal fun CategoryChipLabel(
    selected: Boolean,
    filter: String,
) {
    Text(
        text = filter,
        modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
        color = if (selected) MaterialTheme.colorScheme.onSecondary
        else MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
    )
}
