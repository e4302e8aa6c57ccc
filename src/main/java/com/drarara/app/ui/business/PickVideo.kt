/*
 * Loads a picked video URI into an attachment and reports the outcome through the caller's
 * attachment and message states.
 */
package com.drarara.app.ui.business

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.platform.LocalMediaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the picked video off the main thread and replaces the current attachment, deleting the previous one.
internal suspend fun LocalMediaRepository.pickVideo(
    uri: Uri,
    videoAttachment: MutableState<MediaAttachment?>,
    message: MutableState<String>,
) {
    // State updates below run after withContext returns, back on the caller's context, not on IO.
    withContext(Dispatchers.IO) {
        attachmentFromPickedUri(uri, MediaAttachmentType.Video, MediaAttachmentSource.PhotoPicker)
    }.onSuccess { pickedVideo ->
        deleteAttachment(videoAttachment.value)
        videoAttachment.value = pickedVideo
        message.value = "Video ready to publish."
    }.onFailure { error ->
        message.value = error.message ?: "Choose a video up to 60 seconds."
    }
}
