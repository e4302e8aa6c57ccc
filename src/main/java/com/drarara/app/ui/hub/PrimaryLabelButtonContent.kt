/*
 * Builds the inside of a button row: the label text, preceded by a small check icon when the label
 * reads Accept.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PrimaryLabelButtonContent(private val primaryLabel: String) {
    @Composable
    fun invoke(scope: RowScope) {
        // The match ignores case, so "accept" or "ACCEPT" also get the icon, while any other label
        // shows text only.
        if (primaryLabel.equals("Accept", ignoreCase = true)) {
            androidx.compose.material3.Icon(
                imageVector = Icons.Outlined.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            // Keeps the icon apart from the text.
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(6.dp))
        }

        androidx.compose.material3.Text(text = primaryLabel)
    }
}
