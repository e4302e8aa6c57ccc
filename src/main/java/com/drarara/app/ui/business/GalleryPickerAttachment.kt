/*
 * Builds a suspending block that turns the URI at one position of a picked list into an image
 * attachment and returns the repository's Result as is.
 */
package com.drarara.app.ui.business

import android.net.Uri
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.platform.LocalMediaRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The index is read only when the block runs, and an index outside selectedUris throws there
 * instead of yielding a failed Result.
 */
internal fun galleryPickerAttachment(
    localMediaRepository: LocalMediaRepository,
    selectedUris: List<Uri>,
    index: Int,
): suspend CoroutineScope.() -> Result<MediaAttachment> = {
    localMediaRepository.attachmentFromPickedUri(
        selectedUris[index],
        MediaAttachmentType.Image,
        MediaAttachmentSource.PhotoPicker,
    )
}
