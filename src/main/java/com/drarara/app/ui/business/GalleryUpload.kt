/*
 * Uploads picked gallery images one at a time. Each call handles a single index and then calls the
 * shared uploadNext callback with index + 1, so that callback drives the sequence and must stop it
 * past the last URI. Results pile up in the shared successfulUploads list and failedUploads
 * counter for the caller to read.
 */
package com.drarara.app.ui.business

import android.net.Uri
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.MediaUploadActionResult
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.model.MediaUploadResult
import com.drarara.app.platform.LocalMediaRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the picked image at [index] off the main thread, uploads it to the business gallery
 * and then hands over to [uploadNext] with the following index, whether the item succeeded or not.
 */
internal suspend fun uploadGalleryItem(
    localMediaRepository: LocalMediaRepository,
    selectedUris: List<Uri>,
    index: Int,
    uploader: MediaUploadRepository,
    businessProfile: BusinessProfile,
    successfulUploads: MutableList<MediaUploadResult>,
    failedUploads: Ref.IntRef,
    uploadNext: Ref.ObjectRef<((Int) -> Unit)?>
) {
    val loadResult = withContext(Dispatchers.IO) {
        // The helper returns a function that is applied to the IO coroutine scope, and its Result
        // holds either the loaded attachment or the load failure.
        galleryPickerAttachment(localMediaRepository, selectedUris, index)(this)
    }
    // After a successful load, the local copy is deleted once onResult reports, whatever the
    // outcome. Either outcome then moves on to index + 1, and this throws
    // UninitializedPropertyAccessException if uploadNext was never set.
    loadResult.onSuccess { attachment ->
        uploader.uploadBusinessGalleryImage(
            ownerUid = businessProfile.ownerAccountId,
            businessId = businessProfile.businessId,
            attachment = attachment,
            onStage = { },
            onProgress = { },
            onResult = { result ->
                localMediaRepository.deleteAttachment(attachment)
                when (result) {
                    is MediaUploadActionResult.Success -> successfulUploads += result.upload
                    is MediaUploadActionResult.Error -> failedUploads.element++
                }
                (uploadNext.element
                    ?: throw UninitializedPropertyAccessException("lateinit property uploadNext has not been initialized"))
                    .invoke(index + 1)
            }
        )
    }.onFailure {
        // A load failure counts as a failed upload and still moves on, so one unreadable image
        // does not halt the rest.
        failedUploads.element++
        (uploadNext.element
            ?: throw UninitializedPropertyAccessException("lateinit property uploadNext has not been initialized"))
            .invoke(index + 1)
    }
}
