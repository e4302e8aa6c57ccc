/*
 * Imports a photo-picker URI through the repository, with the type fixed to image and the source
 * tagged as the photo picker.
 */
package com.drarara.app.ui.moment

import android.net.Uri

import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.platform.LocalMediaRepository

/**
 * The Result is passed back unchanged, so callers handle success and failure themselves.
 */
internal fun LocalMediaRepository.pickPhotoAttachment(uri: Uri): Result<MediaAttachment> =
    attachmentFromPickedUri(
        sourceUri = uri,
        requestedType = MediaAttachmentType.Image,
        source = MediaAttachmentSource.PhotoPicker
    )
