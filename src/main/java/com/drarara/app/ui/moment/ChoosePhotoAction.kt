/*
 * Wraps the photo picker launcher so that invoke() calls choosePhoto with it, giving callers a
 * no-argument action.
 */
package com.drarara.app.ui.moment

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest

internal class ChoosePhotoAction(
    private val photoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
    operator fun invoke() {
        choosePhoto(photoPickerLauncher)
    }
}
