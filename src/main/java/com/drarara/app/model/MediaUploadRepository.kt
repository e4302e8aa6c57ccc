/*
 * Declares callback-based upload operations for profile, business cover, gallery, post and local
 * moment media, plus deletion of stored media. Each upload reports processing stages through
 * onStage, progress as an Int through onProgress, and its final outcome as a
 * MediaUploadActionResult through onResult.
 */
package com.drarara.app.model

interface MediaUploadRepository {
    /**
     * businessId is the only upload parameter with a default, null.
     */
    fun uploadProfileImage(
        ownerUid: String,
        businessId: String? = null,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    )

    fun uploadBusinessCoverImage(
        ownerUid: String,
        businessId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    )

    fun uploadBusinessGalleryImage(
        ownerUid: String,
        businessId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    )

    fun uploadBusinessPostMedia(
        ownerUid: String,
        postId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    )

    fun uploadLocalMomentMedia(
        ownerUid: String,
        momentId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    )

    /**
     * Takes a storage path and reports success as a Boolean through onComplete. Because onComplete
     * defaults to doing nothing, callers may ignore the outcome.
     */
    fun deleteUploadedMedia(storagePath: String, onComplete: (Boolean) -> Unit = {})
}
