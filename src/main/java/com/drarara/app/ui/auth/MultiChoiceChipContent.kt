/*
 * Draws the bold, padded label inside one chip of a multi-choice selector, with its text color
 * taken from the theme by selection state.
 */
package com.drarara.app.ui.auth

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class MultiChoiceChipContent(
    private val value: String,
    private val isSelected: Boolean
    ) {
    @Composable
    fun Content() {

        val text = value

        val modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)

        // The flag is fixed when the instance is built, so a new selection needs a new instance;
        // selected text uses onPrimary and unselected uses onSurfaceVariant.
        val textColor = if (isSelected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        Text(
            text = text,
            modifier = modifier,
            color = textColor,
            fontWeight = FontWeight.Bold
        )
    }
}
