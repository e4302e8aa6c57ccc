/*
 * Shows the fixed Business Settings label in businessBodyFont, keeping the default color and
 * weight.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun BusinessSettingsText() {
    Text(
        text = "Business Settings",
        fontFamily = businessBodyFont
    )
}
