/*
 * Shows bold, label-sized text inside a row, reading "Requested" or "View Profile" depending on
 * the flag.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class RequestedLabel(
    private val requested: Boolean
) {
    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        // The flag is fixed when the instance is built, so a changed request state needs a new
        // RequestedLabel.
        val text: String = if (this.requested) "Requested" else "View Profile"
        Text(
            text = text,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
