/*
 * Renders a short interests preview inside a flow row. The first two entries each go through
 * InterestChip, and any remainder collapses into one clickable pill that shows how many are
 * hidden. The pill passes its click to onMoreInterests.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class InterestsPreviewRowLambda(
    private val interests: List<String>,
    private val onMoreInterests: () -> Unit
) {
    @Composable
    fun FlowRowScope.Content() {
        // take(2) accepts shorter lists, so an empty list emits nothing and a single interest
        // emits one chip.
        interests.take(2).forEach { InterestChip(it) }
        // The pill appears only when something is hidden, so exactly two interests show no pill.
        if (interests.size > 2) {
            Surface(
                onClick = onMoreInterests,
                modifier = Modifier.semantics { contentDescription = "Show more interests" },
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.secondaryContainer
            ) {
                Text(
                    "+${interests.size - 2}",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
