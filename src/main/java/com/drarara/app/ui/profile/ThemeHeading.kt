/*
 * A composable lambda with no receiver, usable in any layout, that renders "Theme" in ExtraBold
 * font weight.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

val ThemeHeading: @Composable () -> Unit = {
    Text("Theme", fontWeight = FontWeight.ExtraBold)
}
