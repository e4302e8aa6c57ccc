/*
 * Forwards the media repository, the photo capture launcher, the pending Uri holder and the
 * permission-dialog state to takePhoto each time invoke() is called.
 */
package com.drarara.app.ui.moment

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import com.drarara.app.platform.LocalMediaRepository

internal class TakePhotoAction(
    private val mediaRepository: LocalMediaRepository,
    private val takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCameraPhotoUri: androidx.compose.runtime.MutableState<Uri?>,
    private val context: Context,
    private val permissionToExplain: androidx.compose.runtime.MutableState<com.drarara.app.platform.AppPermission?>,
    private val pendingPermissionAction: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val permanentlyDeniedPermission: androidx.compose.runtime.MutableState<com.drarara.app.platform.AppPermission?>,
) {
    operator fun invoke() {
        takePhoto(
            mediaRepository,
            takePhotoLauncher,
            pendingCameraPhotoUri,
            context,
            permissionToExplain,
            pendingPermissionAction,
            permanentlyDeniedPermission,
        )
    }
}
