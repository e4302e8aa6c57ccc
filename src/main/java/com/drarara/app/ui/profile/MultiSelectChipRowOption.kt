/*
 * Draws the padded, bold label of one option in a multi-select chip row. isSelected is the only
 * state it reads, and it affects only the text color.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class MultiSelectChipRowOption(
    private val isSelected: Boolean,
    private val option: String
) {
    @Composable
    fun Content() {
        Text(
            option,
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
            color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold
        )
    }
}
