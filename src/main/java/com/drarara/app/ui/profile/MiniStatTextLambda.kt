/*
 * Shows a count and its label as one bold, centered line; for example, count 3 with label "events"
 * renders "3 events".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal class MiniStatTextLambda(
    private val count: Int,
    private val label: String
) {
    @Composable
    fun Content() {
        // The count is printed as is with no pluralization, so 1 with "events" gives "1 events".
        Text(
            "$count ${label}",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
            color = profileInk,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
