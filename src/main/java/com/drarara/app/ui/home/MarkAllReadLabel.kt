/*
 * Draws the bold "Mark all read" text, with its colour fixed by the unread count passed in at
 * construction.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class MarkAllReadLabel internal constructor(
    private val unreadCount: Int,
    private val closeButton: Color,
    private val mutedText: Color,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = "Mark all read",
            color = if (unreadCount > 0) closeButton else mutedText,
            fontWeight = FontWeight.Bold
        )
    }
}
