/*
 * Shows the fixed Create Flash Story label in businessBodyFont with default color and weight.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreateFlashStoryText() {
    Text(
        text = "Create Flash Story",
        fontFamily = businessBodyFont
    )
}
