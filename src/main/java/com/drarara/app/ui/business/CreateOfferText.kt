/*
 * Shows the fixed Create Offer label in businessBodyFont with default styling, unlike the button
 * label.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreateOfferText() {
    Text(
        text = "Create Offer",
        fontFamily = businessBodyFont
    )
}
