/*
 * A composable lambda with no receiver, usable in any layout, that renders "Interests" in
 * ExtraBold weight.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

val InterestsHeading: @Composable () -> Unit = {
    Text("Interests", fontWeight = FontWeight.ExtraBold)
}
