/*
 * Same flow as the camera handler, but it reads a photo-picker URI: the image attachment is built
 * on the IO dispatcher, then swapped into state, or its error text is shown.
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

internal suspend fun handlePickedPhoto(
    repository: LocalMediaRepository,
    uri: Uri,
    mediaAttachment: MutableState<MediaAttachment?>,
    mediaMessage: MutableState<String>,
    isMediaBusy: MutableState<Boolean>,
) {
    withContext(Dispatchers.IO) {
        // Picked URIs go through attachmentFromPickedUri, whereas camera output goes through
        // attachmentFromAppFile.
        repository.attachmentFromPickedUri(
            uri,
            MediaAttachmentType.Image,
            MediaAttachmentSource.PhotoPicker,
        )
    }.onSuccess { attachment ->
        val previous = mediaAttachment.value
        repository.deleteAttachment(previous)
        mediaAttachment.value = attachment
        mediaMessage.value = "Photo selected."
    }.onFailure { error ->
        mediaMessage.value = error.message ?: "This photo could not be opened."
    }
    // Reached on success and failure alike, so the busy flag clears either way.
    isMediaBusy.value = false
}
