/*
 * Converts a picked photo into an image attachment and, when that works, replaces the previous
 * selection with it; otherwise it reports a retry message.
 */
package com.drarara.app.ui.components

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.platform.LocalMediaRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun pickProfileImage(
    repository: LocalMediaRepository,
    uri: Uri,
    selectedAttachment: MediaAttachment?,
    onAttachmentChange: (MediaAttachment?) -> Unit,
    onMessage: (String?) -> Unit,
    loading: MutableState<Boolean>
) {
    // Preparation runs on the IO dispatcher; the success and failure callbacks run back in the
    // caller's context.
    withContext(Dispatchers.IO) {
        repository.attachmentFromPickedUri(
            uri,
            MediaAttachmentType.Image,
            MediaAttachmentSource.PhotoPicker
        )
    }.onSuccess { attachment ->
        repository.deleteAttachment(selectedAttachment)
        onAttachmentChange(attachment)
    }.onFailure {
        onMessage("Couldn't prepare that photo. Please try another image.")
    }
    // Loading is cleared after either outcome.
    loading.value = false
}
