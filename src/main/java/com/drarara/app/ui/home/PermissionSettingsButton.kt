/*
 * A text button that starts the activity for the intent from
 * PermissionCoordinator.openAppSettingsIntent, then clears the shared permanently denied
 * permission state.
 */
package com.drarara.app.ui.home

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.platform.AppPermission
import com.drarara.app.platform.PermissionCoordinator

@Composable
internal fun PermissionSettingsButton(
    context: Context,
    permanentlyDeniedPermission: MutableState<AppPermission?>
) {
    TextButton(
        onClick = {
            context.startActivity(PermissionCoordinator.openAppSettingsIntent(context))
            permanentlyDeniedPermission.value = null
        }
    ) {
        Text("Open Settings")
    }
}
