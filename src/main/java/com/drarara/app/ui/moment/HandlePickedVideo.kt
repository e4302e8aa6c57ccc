/*
 * Video version of the picked-photo handler: builds a Video attachment from a picker URI on the IO
 * dispatcher and, on success, hands the prior attachment to the repository before storing the new
 * one.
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

internal suspend fun handlePickedVideo(
    repository: LocalMediaRepository,
    uri: Uri,
    mediaAttachment: MutableState<MediaAttachment?>,
    mediaMessage: MutableState<String>,
    isMediaBusy: MutableState<Boolean>,
) {
    // Only the repository call runs on Dispatchers.IO; the success and failure blocks run back on
    // the caller's context.
    withContext(Dispatchers.IO) {
        repository.attachmentFromPickedUri(
            uri,
            MediaAttachmentType.Video,
            MediaAttachmentSource.PhotoPicker,
        )
    }.onSuccess { attachment ->
        val previous = mediaAttachment.value
        repository.deleteAttachment(previous)
        mediaAttachment.value = attachment
        mediaMessage.value = "Video selected."
    }.onFailure { error ->
        mediaMessage.value = error.message ?: "This video could not be opened."
    }
    // Clears busy after either outcome.
    isMediaBusy.value = false
}
