/*
 * Renders the publish button's label in bold. It reads isPublishing during composition, so the
 * text switches between Publishing and Publish whenever that state changes.
 */
package com.drarara.app.ui.moment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class PublishButtonLabel(
    private val isPublishing: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(button: RowScope) {
        Text(
            text = if (isPublishing.value) "Publishing" else "Publish",
            fontWeight = FontWeight.Bold,
        )
    }
}
