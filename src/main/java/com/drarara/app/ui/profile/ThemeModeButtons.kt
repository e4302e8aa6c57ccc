/*
 * Draws a full-width row with one rounded, clickable tile per theme mode. The tile for the current
 * mode is filled with the primary color and the others with the surface variant. It holds no
 * state: the caller passes in the current mode and receives the tapped mode through the callback.
 * The highlight therefore moves only when the caller passes the new mode back in.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.drarara.app.ui.theme.ThemeMode

import androidx.compose.foundation.layout.ColumnScope

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content.
 */
@Composable
internal fun ColumnScope.ThemeModeButtons(
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One button per ThemeMode entry, in declaration order, so a new entry gets a button with
        // no change here.
        ThemeMode.entries.forEach { mode ->
            val selected = themeMode == mode
            // weight(1f) on every tile splits the row's width evenly after the spacing. With two
            // modes on a 360dp row, (360 - 8) / 2 gives each tile 176dp.
            Surface(
                onClick = { onThemeModeChange(mode) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(14.dp),
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
            ) {
                // The label is the enum constant's name exactly as written, so renaming a constant
                // changes the text shown on screen.
                Text(
                    text = mode.name,
                    modifier = Modifier.padding(vertical = 12.dp),
                    color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}
