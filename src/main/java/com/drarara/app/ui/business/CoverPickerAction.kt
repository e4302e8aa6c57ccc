/*
 * Builds a suspending block that turns a picked image URI into a local image attachment off the
 * main thread. It then either swaps that attachment in as the cover draft or reports a failure
 * message, and in both cases clears the uploading flag afterwards.
 */
package com.drarara.app.ui.business

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.platform.LocalMediaRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun coverPickerAction(
    localMediaRepository: LocalMediaRepository,
    uri: Uri,
    coverAttachment: MutableState<MediaAttachment?>,
    onMessage: (String?) -> Unit,
    coverUploading: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    val result =
        withContext(Dispatchers.IO) {
            // The repository call runs on Dispatchers.IO and returns a Result, so both outcomes
            // are handled below, back on the caller's dispatcher.
            localMediaRepository.attachmentFromPickedUri(
                uri,
                MediaAttachmentType.Image,
                MediaAttachmentSource.PhotoPicker,
            )
        }

    // Replace the previous cover draft, dropping its local copy
    result.onSuccess { attachment ->
        localMediaRepository.deleteAttachment(coverAttachment.value)
        // The old value is handed to deleteAttachment before this assignment overwrites it.
        coverAttachment.value = attachment
    }

    result.onFailure {
        // A failure leaves the current cover draft unchanged.
        onMessage("Couldn't prepare that cover photo. Please try another image.")
    }
    coverUploading.value = false
}
