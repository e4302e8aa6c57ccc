/*
 * A composable lambda with no receiver, so it can sit in any layout, showing "Friends" in
 * extra-bold text.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

val FriendsHeading: @Composable () -> Unit = {
    Text("Friends", fontWeight = FontWeight.ExtraBold)
}
