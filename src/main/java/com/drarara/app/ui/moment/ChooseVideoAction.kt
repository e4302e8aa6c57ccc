/*
 * Wraps the video picker launcher so that invoke() calls chooseVideo with it, giving callers a
 * no-argument action.
 */
package com.drarara.app.ui.moment

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest

internal class ChooseVideoAction(
    private val videoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
    operator fun invoke() {
        chooseVideo(videoPickerLauncher)
    }
}
