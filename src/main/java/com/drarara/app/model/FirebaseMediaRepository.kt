/*
 * Uploads images, videos and audio picked for flashes, profiles and business content to Firebase
 * Storage, reporting stage, progress and result through callbacks. The public entry points check
 * the media type, then uploadMedia branches on it. Images are compressed on a background thread
 * and handed back to the main looper for putBytes. Videos go through VideoOptimizer and upload
 * from a temporary file, and audio is uploaded straight from its local URI. Each branch validates
 * size limits, builds a path with storagePath, attaches owner metadata and then asks for a
 * download URL; toRemoteMoment turns a finished upload into LocalMoment fields.
 */
package com.drarara.app.model

import com.google.firebase.storage.UploadTask
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import java.util.concurrent.Executors

/**
 * Copies a finished upload into a moment, dropping the local attachment and thumbnail. Aspect
 * ratio is width / height only when both are positive, e.g. 1080 x 1920 gives 0.5625. A missing or
 * zero side falls back to base.effectiveMediaAspectRatio, and a null duration keeps
 * base.effectiveDurationLabel.
 */
fun MediaUploadResult.toRemoteMoment(base: LocalMoment): LocalMoment =
    base.copy(
        mediaAttachment = null,
        mediaType = mediaType,
        mediaUri = downloadUrl,
        mediaThumbnailUri = null,
        mediaStoragePath = storagePath,
        mediaContentType = contentType,
        mediaSizeBytes = sizeBytes,
        mediaDurationMillis = durationMillis,
        mediaAspectRatio = width
            ?.takeIf { it > 0 }
            ?.let { w -> height?.takeIf { it > 0 }?.let { h -> w.toFloat() / h.toFloat() } }
            ?: base.effectiveMediaAspectRatio,
        durationLabel = durationMillis?.toDurationLabel() ?: base.effectiveDurationLabel,
    )

/**
 * Picks the extension from type and MIME type, with branches checked in order. Any image becomes
 * jpg, "video/3gpp" gives 3gp, "video/webm" gives webm and other video gives mp4. "audio/mpeg"
 * gives mp3, and everything else gives m4a.
 */
private fun MediaAttachment.uploadExtension(): String =
    when {
        type == MediaAttachmentType.Image -> "jpg"
        type == MediaAttachmentType.Video && mimeType.contains("3gpp") -> "3gp"
        type == MediaAttachmentType.Video && mimeType.contains("webm") -> "webm"
        type == MediaAttachmentType.Video -> "mp4"
        type == MediaAttachmentType.Audio && mimeType.contains("mpeg") -> "mp3"
        else -> "m4a"
    }

/**
 * Builds the user-facing error text, prefixing a non-blank exception message and falling back to a
 * generic line when the message is null or blank.
 */
private fun Exception.toMediaUploadMessage(): String =
    message
        ?.takeIf { it.isNotBlank() }
        ?.let { "Media upload failed: $it" }
        ?: "Media upload failed. Please try again."

/**
 * Converts a snapshot to 0..100 using Long math before dividing, e.g. 2,500,000 of 10,000,000
 * bytes gives 25. A total of zero or less reports 0 instead of dividing by zero.
 */
private fun UploadTask.TaskSnapshot.progressPercent(): Int =
    if (totalByteCount <= 0) {
        0
    } else {
        ((bytesTransferred * 100) / totalByteCount).toInt().coerceIn(0, 100)
    }

/**
 * Storage-backed MediaUploadRepository whose public methods reject unsupported media types by
 * calling onResult at once, before any stage or progress is reported.
 */
class FirebaseMediaRepository(
    private val context: Context,
    private val storage: FirebaseStorage = FirebaseStorage.getInstance()
) : MediaUploadRepository {

    /**
     * Handles video compression; the result it passes to its callback decides whether
     * uploadPreparedVideo runs.
     */
    private val videoOptimizer = VideoOptimizer(context)
    /**
     * Single worker thread, so image compressions run one at a time in submission order and off
     * the main thread.
     */
    private val imageExecutor = Executors.newSingleThreadExecutor()
    /**
     * Carries each compressed image, or its preparation error, back to the main looper before the
     * Storage upload starts.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Moment media goes to the Flash destination with the moment id as contentId, and any
     * attachment type is accepted.
     */
    override fun uploadLocalMomentMedia(
        ownerUid: String,
        momentId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        uploadMedia(
            destination = MediaUploadDestination.Flash,
            ownerUid = ownerUid,
            businessId = null,
            contentId = momentId,
            attachment = attachment,
            onStage = onStage,
            onProgress = onProgress,
            onResult = onResult
        )
    }

    override fun uploadProfileImage(
        ownerUid: String,
        businessId: String?,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        // Only images are accepted here; video or audio ends with an error and Storage is never
        // touched.
        if (attachment.type != MediaAttachmentType.Image) {
            onResult(MediaUploadActionResult.Error("Choose an image for your profile picture."))
            return
        }

        // A null businessId means the user's own avatar, whose path uses only owner and file id,
        // so the "avatar" contentId never appears in it. Otherwise the business id selects the
        // business profile path, which requires that id.
        uploadMedia(
            destination = if (businessId == null) {
                MediaUploadDestination.ProfileAvatar
            } else {
                MediaUploadDestination.BusinessProfile
            },
            ownerUid = ownerUid,
            businessId = businessId,
            contentId = businessId ?: "avatar",
            attachment = attachment,
            onStage = onStage,
            onProgress = onProgress,
            onResult = onResult
        )
    }

    override fun uploadBusinessPostMedia(
        ownerUid: String,
        postId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        // Audio is rejected; photos and videos continue with no business id into a path keyed by
        // the post id.
        if (attachment.type == MediaAttachmentType.Audio) {
            onResult(MediaUploadActionResult.Error("Business posts support photos or videos."))
            return
        }

        uploadMedia(
            destination = MediaUploadDestination.BusinessPost,
            ownerUid = ownerUid,
            businessId = null,
            contentId = postId,
            attachment = attachment,
            onStage = onStage,
            onProgress = onProgress,
            onResult = onResult
        )
    }

    override fun uploadBusinessGalleryImage(
        ownerUid: String,
        businessId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        // Gallery and cover accept images only and pass the business id as both businessId and
        // contentId.
        if (attachment.type != MediaAttachmentType.Image) {
            onResult(MediaUploadActionResult.Error("Business galleries support photos only."))
            return
        }

        uploadMedia(
            destination = MediaUploadDestination.BusinessGallery,
            ownerUid = ownerUid,
            businessId = businessId,
            contentId = businessId,
            attachment = attachment,
            onStage = onStage,
            onProgress = onProgress,
            onResult = onResult
        )
    }

    override fun uploadBusinessCoverImage(
        ownerUid: String,
        businessId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        if (attachment.type != MediaAttachmentType.Image) {
            onResult(MediaUploadActionResult.Error("Choose an image for your cover photo."))
            return
        }

        uploadMedia(
            destination = MediaUploadDestination.BusinessCover,
            ownerUid = ownerUid,
            businessId = businessId,
            contentId = businessId,
            attachment = attachment,
            onStage = onStage,
            onProgress = onProgress,
            onResult = onResult
        )
    }

    /**
     * Routes by attachment type and sets the first stage each branch reports: Preparing for
     * images, Compressing and then Uploading for videos, and Uploading straight away for audio.
     * The image path reports no Uploading stage, so its upload progress follows Preparing.
     */
    private fun uploadMedia(
        destination: MediaUploadDestination,
        ownerUid: String,
        businessId: String?,
        contentId: String,
        attachment: MediaAttachment,
        onStage: (MediaProcessingStage) -> Unit,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        // Used for the image and audio results; the video path sets Video directly in its result.
        val mediaType = attachment.type.toLocalMomentMediaType()
        when (attachment.type) {
            MediaAttachmentType.Image -> {
                onStage(MediaProcessingStage.Preparing)
                uploadCompressedImage(
                    destination = destination,
                    ownerUid = ownerUid,
                    businessId = businessId,
                    contentId = contentId,
                    attachment = attachment,
                    mediaType = mediaType,
                    onProgress = onProgress,
                    onResult = onResult
                )
            }

            MediaAttachmentType.Video -> {
                onStage(MediaProcessingStage.Compressing)
                // The same onProgress receives whatever the optimizer reports during compression,
                // followed by upload percentages from progressPercent.
                videoOptimizer.optimize(
                    attachment = attachment,
                    onProgress = onProgress
                ) { result ->
                    when (result) {
                        is VideoOptimizationResult.Error -> {
                            onResult(MediaUploadActionResult.Error(result.message))
                        }
                        is VideoOptimizationResult.Success -> {
                            // Videos arrive here only from the Flash and BusinessPost entry
                            // points, whose paths need no business id, which is why
                            // uploadPreparedVideo passes businessId as null.
                            onStage(MediaProcessingStage.Uploading)
                            uploadPreparedVideo(
                                destination = destination,
                                ownerUid = ownerUid,
                                contentId = contentId,
                                attachment = attachment,
                                prepared = result.video,
                                onProgress = onProgress,
                                onResult = onResult
                            )
                        }
                    }
                }
            }

            MediaAttachmentType.Audio -> {
                // Audio skips optimization. Only uploadLocalMomentMedia lets audio through, so the
                // destination here is Flash.
                onStage(MediaProcessingStage.Uploading)
                uploadFileAttachment(
                    destination = destination,
                    ownerUid = ownerUid,
                    contentId = contentId,
                    attachment = attachment,
                    mediaType = mediaType,
                    onProgress = onProgress,
                    onResult = onResult
                )
            }
        }
    }

    /**
     * Removes an object by storage path, reporting true only when the delete succeeds; failures
     * are logged with the path and reported as false.
     */
    override fun deleteUploadedMedia(
        storagePath: String,
        onComplete: (Boolean) -> Unit
    ) {
        // A blank path is refused up front with false, and no Storage call is made.
        if (storagePath.isBlank()) {
            onComplete(false)
            return
        }
        storage.reference.child(storagePath).delete()
            .addOnSuccessListener {
                Log.d("JustLocalzMedia", "orphan media cleanup success path=$storagePath")
                onComplete(true)
            }
            .addOnFailureListener { error ->
                Log.w("JustLocalzMedia", "orphan media cleanup failed path=$storagePath", error)
                onComplete(false)
            }
    }

    /**
     * Runs ImageOptimizer on the worker thread, then posts either the upload or the error back to
     * the main looper.
     */
    private fun uploadCompressedImage(
        destination: MediaUploadDestination,
        ownerUid: String,
        businessId: String?,
        contentId: String,
        attachment: MediaAttachment,
        mediaType: LocalMomentMediaType,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        imageExecutor.execute {
            // runCatching turns any exception from decoding or compressing into a failure result
            // instead of letting it escape on the worker thread.
            val result = runCatching { ImageOptimizer.optimize(context, attachment, destination) }
            mainHandler.post {
                result.fold(
                    onSuccess = { prepared ->
                        uploadPreparedImage(
                            destination = destination,
                            ownerUid = ownerUid,
                            businessId = businessId,
                            contentId = contentId,
                            attachment = attachment,
                            mediaType = mediaType,
                            prepared = prepared,
                            onProgress = onProgress,
                            onResult = onResult
                        )
                    },
                    onFailure = { error ->
                        onResult(MediaUploadActionResult.Error(error.message ?: "This image could not be prepared."))
                    }
                )
            }
        }
    }

    /**
     * Uploads already-compressed bytes. The limit is checked against the compressed byte count, so
     * an original over the limit can still pass after compression.
     */
    private fun uploadPreparedImage(
        destination: MediaUploadDestination,
        ownerUid: String,
        businessId: String?,
        contentId: String,
        attachment: MediaAttachment,
        mediaType: LocalMomentMediaType,
        prepared: OptimizedImage,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        val validation = MediaUploadLimits.validateAttachment(destination, attachment, prepared.bytes.size.toLong())
        if (!validation.isValid) {
            onResult(MediaUploadActionResult.Error(validation.message ?: "This image is too large."))
            return
        }

        // The extension comes from the optimizer's output, not from the picked file.
        val storagePath = storagePath(
            destination = destination,
            ownerUid = ownerUid,
            businessId = businessId,
            contentId = contentId,
            fileId = attachment.id,
            extension = prepared.extension
        )
        val ref = storage.reference.child(storagePath)
        // Custom metadata records the owner uid and the destination name in lower case, e.g.
        // BusinessGallery becomes "businessgallery".
        val metadata = StorageMetadata.Builder()
            .setContentType(prepared.contentType)
            .setCustomMetadata("ownerUid", ownerUid)
            .setCustomMetadata("source", destination.name.lowercase())
            .build()

        // The bytes are uploaded before the download URL is requested. If that lookup fails, the
        // object is deleted so no file without a URL is left behind.
        ref.putBytes(prepared.bytes, metadata)
            .addOnProgressListener { progress -> onProgress(progress.progressPercent()) }
            .addOnSuccessListener {
                // Width and height in the result come from the compressed image, and
                // durationMillis is null.
                ref.downloadUrl
                    .addOnSuccessListener { downloadUri ->
                        onResult(
                            MediaUploadActionResult.Success(
                                MediaUploadResult(
                                    downloadUrl = downloadUri.toString(),
                                    storagePath = storagePath,
                                    mediaType = mediaType,
                                    contentType = prepared.contentType,
                                    sizeBytes = prepared.bytes.size.toLong(),
                                    width = prepared.width,
                                    height = prepared.height,
                                    durationMillis = null
                                )
                            )
                        )
                    }
                    .addOnFailureListener { error ->
                        ref.delete().addOnCompleteListener {
                            // Runs in a completion listener, so the error is reported whether or
                            // not the delete worked.
                            onResult(MediaUploadActionResult.Error(error.toMediaUploadMessage()))
                        }
                    }
            }
            .addOnFailureListener { error ->
                onResult(MediaUploadActionResult.Error(error.toMediaUploadMessage()))
            }
    }

    /**
     * Uploads the picked file unchanged, streamed from its local URI with no re-encoding.
     */
    private fun uploadFileAttachment(
        destination: MediaUploadDestination,
        ownerUid: String,
        contentId: String,
        attachment: MediaAttachment,
        mediaType: LocalMomentMediaType,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        // No measured size is passed, so validation relies on the attachment's own recorded
        // fields.
        val validation = MediaUploadLimits.validateAttachment(destination, attachment)
        if (!validation.isValid) {
            onResult(MediaUploadActionResult.Error(validation.message ?: "This media is too large."))
            return
        }

        val localUri = Uri.parse(attachment.localUri)
        // Chosen from the attachment's MIME type, which is also sent as the Storage content type.
        val extension = attachment.uploadExtension()
        val storagePath = storagePath(
            destination = destination,
            ownerUid = ownerUid,
            businessId = null,
            contentId = contentId,
            fileId = attachment.id,
            extension = extension
        )
        val ref = storage.reference.child(storagePath)
        val metadata = StorageMetadata.Builder()
            .setContentType(attachment.mimeType)
            .setCustomMetadata("ownerUid", ownerUid)
            .setCustomMetadata("source", destination.name.lowercase())
            .build()

        ref.putFile(localUri, metadata)
            .addOnProgressListener { progress -> onProgress(progress.progressPercent()) }
            .addOnSuccessListener {
                // The result reports the attachment's recorded size, dimensions and duration, not
                // values read back from the uploaded object.
                ref.downloadUrl
                    .addOnSuccessListener { downloadUri ->
                        onResult(
                            MediaUploadActionResult.Success(
                                MediaUploadResult(
                                    downloadUrl = downloadUri.toString(),
                                    storagePath = storagePath,
                                    mediaType = mediaType,
                                    contentType = attachment.mimeType,
                                    sizeBytes = attachment.sizeBytes,
                                    width = attachment.width,
                                    height = attachment.height,
                                    durationMillis = attachment.durationMillis
                                )
                            )
                        )
                    }
                    .addOnFailureListener { error ->
                        ref.delete().addOnCompleteListener {
                            // Reported after the delete completes, whatever its outcome.
                            onResult(MediaUploadActionResult.Error(error.toMediaUploadMessage()))
                        }
                    }
            }
            .addOnFailureListener { error ->
                onResult(MediaUploadActionResult.Error(error.toMediaUploadMessage()))
            }
    }

    /**
     * Uploads the optimizer's temporary file and deletes it on every outcome: failed limits,
     * upload failure, a download URL lookup that fails or is rejected, and success.
     */
    private fun uploadPreparedVideo(
        destination: MediaUploadDestination,
        ownerUid: String,
        contentId: String,
        attachment: MediaAttachment,
        prepared: OptimizedVideo,
        onProgress: (Int) -> Unit,
        onResult: (MediaUploadActionResult) -> Unit
    ) {
        // Validation sees a copy carrying the optimized MIME type, size, dimensions and duration,
        // so limits apply to the file that will be uploaded rather than the original pick.
        val validation = MediaUploadLimits.validateAttachment(
            destination,
            attachment.copy(
                mimeType = prepared.contentType,
                sizeBytes = prepared.sizeBytes,
                width = prepared.width,
                height = prepared.height,
                durationMillis = prepared.durationMillis
            ),
            prepared.sizeBytes
        )
        if (!validation.isValid) {
            // No upload follows, so the temporary file is removed here.
            prepared.file.delete()
            onResult(MediaUploadActionResult.Error(validation.message ?: "This video could not be prepared."))
            return
        }

        // The extension is always mp4, whatever prepared.contentType says.
        val storagePath = storagePath(
            destination = destination,
            ownerUid = ownerUid,
            businessId = null,
            contentId = contentId,
            fileId = attachment.id,
            extension = "mp4"
        )
        val ref = storage.reference.child(storagePath)
        val metadata = StorageMetadata.Builder()
            .setContentType(prepared.contentType)
            .setCustomMetadata("ownerUid", ownerUid)
            .setCustomMetadata("source", destination.name.lowercase())
            .build()

        ref.putFile(Uri.fromFile(prepared.file), metadata)
            .addOnProgressListener { progress ->
                onProgress(progress.progressPercent())
            }
            .addOnSuccessListener {
                // A URL that fails MediaStoragePaths.isRemoteStorageUrl counts as a failure: the
                // uploaded object and the temporary file are deleted and an error is reported.
                ref.downloadUrl
                    .addOnSuccessListener { uri ->
                        if (!MediaStoragePaths.isRemoteStorageUrl(uri.toString())) {
                            ref.delete().addOnCompleteListener {
                                prepared.file.delete()
                                onResult(MediaUploadActionResult.Error("Video publishing failed because Storage returned an invalid URL."))
                            }
                            // Leaves only this listener, so no Success follows the error.
                            return@addOnSuccessListener
                        }
                        // The temporary file is deleted before Success is reported, so consumers
                        // must use downloadUrl, never the local file.
                        prepared.file.delete()
                        onResult(
                            MediaUploadActionResult.Success(
                                MediaUploadResult(
                                    downloadUrl = uri.toString(),
                                    storagePath = storagePath,
                                    mediaType = LocalMomentMediaType.Video,
                                    contentType = prepared.contentType,
                                    sizeBytes = prepared.sizeBytes,
                                    width = prepared.width,
                                    height = prepared.height,
                                    durationMillis = prepared.durationMillis
                                )
                            )
                        )
                    }
                    .addOnFailureListener { error ->
                        ref.delete().addOnCompleteListener {
                            // When the download URL lookup fails, the remote object is deleted
                            // first, then the temporary file, and then the error is reported.
                            prepared.file.delete()
                            onResult(MediaUploadActionResult.Error(error.toMediaUploadMessage()))
                        }
                    }
            }
            .addOnFailureListener { error ->
                prepared.file.delete()
                // The upload itself failed, so there is nothing remote to delete and only the
                // temporary file is removed.
                onResult(MediaUploadActionResult.Error(error.toMediaUploadMessage()))
            }
    }

    /**
     * Maps each destination to a MediaStoragePaths builder; the avatar and conversation-audio
     * paths take no extension.
     */
    private fun storagePath(
        destination: MediaUploadDestination,
        ownerUid: String,
        businessId: String?,
        contentId: String,
        fileId: String,
        extension: String
    ): String {
        return when (destination) {
            MediaUploadDestination.ProfileAvatar -> MediaStoragePaths.userAvatar(ownerUid, fileId)
            // requireNotNull throws IllegalArgumentException when businessId is null, so profile
            // and cover uploads must carry a business id.
            MediaUploadDestination.BusinessProfile -> MediaStoragePaths.businessProfile(ownerUid, requireNotNull(businessId), fileId, extension)
            MediaUploadDestination.BusinessCover -> MediaStoragePaths.businessCover(ownerUid, requireNotNull(businessId), fileId, extension)
            MediaUploadDestination.BusinessGallery -> MediaStoragePaths.businessGallery(ownerUid, businessId ?: "", fileId, extension)
            MediaUploadDestination.BusinessPost -> MediaStoragePaths.businessPost(ownerUid, contentId, fileId, extension)
            MediaUploadDestination.Flash -> MediaStoragePaths.flash(ownerUid, contentId, fileId, extension)
            MediaUploadDestination.Offer -> MediaStoragePaths.offer(ownerUid, contentId, fileId, extension)
            MediaUploadDestination.EventCover -> MediaStoragePaths.eventCover(ownerUid, contentId, fileId, extension)
            MediaUploadDestination.EventGallery -> MediaStoragePaths.eventGallery(ownerUid, contentId, fileId, extension)
            // contentId is the conversation and fileId the message.
            MediaUploadDestination.ConversationImage -> MediaStoragePaths.conversationImage(contentId, ownerUid, fileId, extension)
            MediaUploadDestination.ConversationAudio -> MediaStoragePaths.conversationAudio(contentId, ownerUid, fileId)
        }
    }
}
