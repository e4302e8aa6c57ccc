/*
 * Draws the confirming button of a logout prompt. A click first hides the prompt by setting the
 * shared flag to false and then calls the logout callback.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LogoutButton(
    showLogoutConfirmState: MutableState<Boolean>,
    onLogout: () -> Unit
){
    // 退出登录按钮
    Button(
        onClick = { showLogoutConfirmState.value = false; onLogout() },
        shape = RoundedCornerShape(12.dp),
    ) {
        // The label is white on the button's default container colour.
        Text(
            "Logout",
            color = Color.White
        )
    }
}
