/*
 * Shows the fixed Edit Business Profile label in businessBodyFont with default color and weight.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun EditBusinessProfileText() {
    Text(
        text = "Edit Business Profile",
        fontFamily = businessBodyFont
    )
}
