/*
 * A composable lambda with no receiver, so it can be placed anywhere, that shows "Privacy
 * Settings" in extra-bold text.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

val PrivacySettingsHeading: @Composable () -> Unit = {
    Text("Privacy Settings", fontWeight = FontWeight.ExtraBold)
}
