/*
 * Supplies the bold label for the publish button, worded for an event need when isEventNeed is
 * true and for a plain need card otherwise.
 */
package com.drarara.app.ui.post

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

private class PublishButtonLabel(
    private val isEventNeed: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = if (isEventNeed) {
                "Publish Event Need"
            } else {
                "Publish Need Card"
            },
            fontWeight = FontWeight.Bold,
        )
    }

}
