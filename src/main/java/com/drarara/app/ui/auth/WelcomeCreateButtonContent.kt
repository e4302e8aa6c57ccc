/*
 * Shows the create button's bold text and swaps the caller's label for Continuing... while busy;
 * both are plain values, so they stay fixed for an instance.
 */
package com.drarara.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class WelcomeCreateButtonContent(
    private val createButtonBusy: Boolean,
    private val createButtonLabel: String
    ) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = if (createButtonBusy) "Continuing..." else createButtonLabel,
            fontWeight = FontWeight.Bold
        )
    }
}
