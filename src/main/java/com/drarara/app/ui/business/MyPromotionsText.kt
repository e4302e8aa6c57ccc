/*
 * Shows the fixed My Promotions label in businessBodyFont with default color and weight.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun MyPromotionsText() {
    Text(
        text = "My Promotions",
        fontFamily = businessBodyFont
    )
}
