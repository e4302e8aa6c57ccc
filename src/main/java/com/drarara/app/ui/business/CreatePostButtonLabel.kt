/*
 * Renders the Create Post button label in semibold businessBodyFont with the same hard-coded color
 * as CreateOfferButtonLabel.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * As a RowScope extension it is callable only inside a Row, such as a button's content.
 */
@Composable
internal fun RowScope.CreatePostButtonLabel() {
    Text(
        text = "Create Post",
        color = Color(0xFF8D6140),
        fontWeight = FontWeight.SemiBold,
        fontFamily = businessBodyFont
    )
}
