/*
 * Draws the Cancel text button of the logout prompt, which only sets the shared show flag to false
 * and never calls logout.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LogoutCancelButton(
    showLogoutConfirmState: MutableState<Boolean>
){
    // 取消按钮
    TextButton(onClick = { showLogoutConfirmState.value = false }) {
        Text("Cancel")
    }
}
