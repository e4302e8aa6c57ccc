/*
 * Builds an image attachment from a camera URI off the main thread, then on success replaces the
 * current attachment in shared state and shows a status message, or shows the error text on
 * failure.
 */
package com.drarara.app.ui.moment

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.platform.LocalMediaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleCameraPhoto(
    repository: LocalMediaRepository,
    uri: Uri,
    mediaAttachment: MutableState<MediaAttachment?>,
    mediaMessage: MutableState<String>,
    isMediaBusy: MutableState<Boolean>,
) {
    withContext(Dispatchers.IO) {
        repository.attachmentFromAppFile(
            uri,
            MediaAttachmentType.Image,
            MediaAttachmentSource.Camera,
        )
    }.onSuccess { attachment ->
        val previous = mediaAttachment.value
        // The previous attachment, possibly null, goes to the repository before it is overwritten,
        // since no reference to it remains here afterwards.
        repository.deleteAttachment(previous)
        mediaAttachment.value = attachment
        mediaMessage.value = "Camera photo selected."
    }.onFailure { error ->
        mediaMessage.value = error.message ?: "Camera photo could not be opened."
    }
    // Busy flag clears after either outcome.
    isMediaBusy.value = false
}
