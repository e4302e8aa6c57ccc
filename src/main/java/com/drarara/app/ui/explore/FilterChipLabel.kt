/*
 * Composable chip label that draws the filter text in bold with fixed padding and the labelMedium
 * style. Only the text color depends on whether the chip is selected.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class FilterChipLabel(
    private val selected: Boolean,
    private val filter: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = filter,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = if (selected) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
