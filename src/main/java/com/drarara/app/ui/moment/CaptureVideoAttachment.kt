/*
 * Turns a captured video file into the composer's media attachment and updates shared Compose
 * state with the outcome. The file is read on the IO dispatcher, and the remaining state updates
 * run after it returns.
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

internal suspend fun captureVideoAttachment(
    mediaRepository: LocalMediaRepository,
    uri: Uri,
    mediaAttachment: MutableState<MediaAttachment?>,
    mediaMessage: MutableState<String>,
    isMediaBusy: MutableState<Boolean>
) {
    // Reading the captured file is done off the main thread
    val result = withContext(Dispatchers.IO) {
        mediaRepository.attachmentFromAppFile(
            uri = uri,
            type = MediaAttachmentType.Video,
            source = MediaAttachmentSource.VideoCamera
        )
    }
    // On success, the previous attachment is deleted before the new one replaces it. On failure,
    // the old attachment stays in place.
    result.onSuccess { attachment ->
        mediaRepository.deleteAttachment(mediaAttachment.value)
        mediaAttachment.value = attachment
        mediaMessage.value = "Camera video selected."
    }.onFailure {
        // A failure without a message falls back to the length hint.
        mediaMessage.value = it.message ?: "Please choose a video shorter than 60 seconds."
    }
    // The busy flag is cleared after either branch, so the caller should set it before calling.
    isMediaBusy.value = false
}
