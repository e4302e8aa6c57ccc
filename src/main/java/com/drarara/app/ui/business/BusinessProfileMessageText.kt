/*
 * Draws one status message as a small lazy-list text item in a fixed colour and the shared body
 * font.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Item content that draws a single status message line.
 */
@Composable
internal fun LazyItemScope.ProfileMessageText(
    message: String,
) {
    // An 18 sp line height over 12 sp text adds spacing between lines when a long message wraps.
    Text(
        text = message,
        color = Color(0xFFB5533C),
        fontSize = 12.sp,
        fontFamily = businessBodyFont,
        lineHeight = 18.sp
    )
}
