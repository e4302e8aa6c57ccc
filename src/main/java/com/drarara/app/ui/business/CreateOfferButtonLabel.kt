/*
 * Renders the Create offer button label in semibold businessBodyFont with a hard-coded color.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * The RowScope receiver means it can only be called inside a Row, such as a button's content slot.
 */
@Composable
internal fun RowScope.CreateOfferButtonLabel() {
    Text(
        text = "Create offer",
        color = Color(0xFF8D6140),
        fontWeight = FontWeight.SemiBold,
        fontFamily = businessBodyFont
    )
}
