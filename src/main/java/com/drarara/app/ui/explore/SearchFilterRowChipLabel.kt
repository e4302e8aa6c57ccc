/*
 * Draws the text of one SmartFilter chip from its label. The text is onPrimary when selected and
 * onSurface otherwise, so it contrasts with a primary or surface chip background.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Both the filter and the selection flag are fixed when the object is built, so a change in
 * selection needs a new instance.
 */
private class SearchFilterRowChipLabel(
    private val filter: SmartFilter,
    private val isSelected: Boolean
) {
    @Composable
    operator fun invoke() {
        Text(
            text = filter.label,
            modifier = Modifier
                .padding(horizontal = 14.dp, vertical = 9.dp),
            style = MaterialTheme.typography.labelMedium,
            color = if (isSelected) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            fontWeight = FontWeight.Bold
        )
    }
}
