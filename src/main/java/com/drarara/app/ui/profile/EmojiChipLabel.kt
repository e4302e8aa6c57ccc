/*
 * Renders one chip's text bold in label style, padded 12 dp at the sides and 8 dp vertically, in
 * the on-surface-variant color that contrasts with the chips' surface-variant background.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun EmojiChipLabel(
    value: String
) {
    Text(
        value,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}
