/*
 * Fills the login button's row with a small spinner while the shared busy flag is true, otherwise
 * a bold Log In label; reading busy.value here swaps the content when the flag changes.
 */
package com.drarara.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class LoginScreenBusyButtonContent(
    private val busy: MutableState<Boolean>
    ) {
    @Composable
    fun RowScope.Content() {
        if (busy.value) {

            // Fixed at 18dp with a 2dp stroke.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )

        } else {

            Text(
                text = "Log In",
                fontWeight = FontWeight.Bold
            )

        }
    }
}
