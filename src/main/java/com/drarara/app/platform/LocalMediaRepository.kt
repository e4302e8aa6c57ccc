/*
 * Turns media from the system picker, the camera and the voice recorder into MediaAttachment
 * records, each backed by a private copy in the app's files directory. Picked content is checked
 * twice with MediaAttachmentValidator: first against what the content provider reports, then
 * against the copied file and the metadata read from it. Capture files owned by the app are moved
 * into the media directory before the same metadata read and check. Videos also get a JPEG
 * thumbnail stored beside them. The delete helpers only remove files that sit under the two
 * private directories.
 */
package com.drarara.app.platform

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.model.MediaAttachmentValidator
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalMediaRepository(
    private val context: Context
) {
    private val resolver: ContentResolver = context.contentResolver
    /**
     * Created on first access. It holds kept media and thumbnails; tempDir in the cache directory
     * only receives camera output until that output is imported or discarded.
     */
    private val mediaDir by lazy { File(context.filesDir, "local_moment_media").also { it.mkdirs() } }
    private val tempDir by lazy { File(context.cacheDir, "local_moment_temp").also { it.mkdirs() } }

    fun createCameraImageUri(): Uri {
        // Only a name is reserved here; the camera app writes the file through the returned
        // content URI. toFileOrNull maps such a URI back to a file only when its first path
        // segment equals tempDir's name.
        val file = File(tempDir, "jl_${UUID.randomUUID()}.jpg").also { it.parentFile?.mkdirs() }
        return FileProvider.getUriForFile(context, fileProviderAuthority(), file)
    }

    fun createCameraVideoUri(): Uri {
        val file = File(tempDir, "jl_${UUID.randomUUID()}.mp4").also { it.parentFile?.mkdirs() }
        return FileProvider.getUriForFile(context, fileProviderAuthority(), file)
    }

    /**
     * Voice files start inside mediaDir, so attachmentFromAppFile keeps them in place instead of
     * copying them.
     */
    fun createVoiceFile(): File {
        return File(mediaDir, "jl_${UUID.randomUUID()}.m4a").also { it.parentFile?.mkdirs() }
    }

    /**
     * Every failure, including a failed validation, comes back as Result.failure, carrying a
     * message meant for the user.
     */
    fun attachmentFromPickedUri(
        sourceUri: Uri,
        requestedType: MediaAttachmentType,
        source: MediaAttachmentSource
    ): Result<MediaAttachment> = runCatching {
        val mimeType = resolver.getType(sourceUri).orEmpty()
        // Both values may be unknown: size is 0 when the provider reports none, and duration is
        // null when it can't be read or the type is Image.
        val size = querySize(sourceUri)
        val duration = if (requestedType != MediaAttachmentType.Image) queryDuration(sourceUri) else null
        // Check what the provider reports before copying, then again against the copied file.
        val preflight = MediaAttachmentValidator.validate(requestedType, mimeType, size, duration)
        if (!preflight.isValid) throw IllegalArgumentException(preflight.message ?: "This media could not be used.")

        // The file extension follows the provider's MIME type: for example, "image/png" gives
        // "png", while a blank type gives "jpg" for an image and "mp4" for a video.
        val extension = extensionFor(requestedType, mimeType)
        val target = File(mediaDir, "jl_${UUID.randomUUID()}.$extension")
        // A null stream means nothing was copied, so nothing needs cleaning up before the throw.
        resolver.openInputStream(sourceUri)?.use { input ->
            FileOutputStream(target).use { output -> input.copyTo(output) }
        } ?: throw IllegalArgumentException(
            if (requestedType == MediaAttachmentType.Image) "This photo could not be opened." else "This file could not be opened."
        )

        val localUri = Uri.fromFile(target)
        // If reading the metadata fails, the copy is removed before the error is rethrown. Only
        // the Image branch can throw here, because readMetadata swallows errors for video and
        // audio.
        val metadata = runCatching { readMetadata(localUri, requestedType) }.onFailure { target.delete() }.getOrThrow()
        // A duration read from the copy takes priority; the provider-side value is used only when
        // the copy yields none.
        val finalDuration = metadata.durationMillis ?: duration
        // The second check uses the real byte count of the copy, and the fallback MIME type when
        // the provider gave none.
        val finalValidation = MediaAttachmentValidator.validate(
            requestedType,
            mimeType.ifBlank { fallbackMimeType(requestedType) },
            target.length(),
            finalDuration
        )
        if (!finalValidation.isValid) {
            target.delete()
            throw IllegalArgumentException(finalValidation.message ?: "This media could not be used.")
        }

        // A failed thumbnail gives null and does not fail the import.
        val thumbnail = if (requestedType == MediaAttachmentType.Video) createVideoThumbnail(localUri) else null
        MediaAttachment(
            id = "media-${UUID.randomUUID()}",
            type = requestedType,
            localUri = localUri.toString(),
            thumbnailUri = thumbnail?.toString(),
            mimeType = mimeType.ifBlank { fallbackMimeType(requestedType) },
            displayName = safeDisplayName(source, requestedType),
            sizeBytes = target.length(),
            width = metadata.width,
            height = metadata.height,
            durationMillis = finalDuration,
            createdAt = System.currentTimeMillis(),
            source = source
        )
    }

    /**
     * Accepts only URIs that toFileOrNull can resolve, which are file URIs or this app's
     * FileProvider URIs into tempDir. Any other URI fails.
     */
    fun attachmentFromAppFile(
        uri: Uri,
        type: MediaAttachmentType,
        source: MediaAttachmentSource
    ): Result<MediaAttachment> = runCatching {
        val sourceFile = toFileOrNull(uri) ?: throw IllegalArgumentException("Captured media could not be opened.")
        // A missing or zero-length capture is rejected before any copy is made.
        if (!sourceFile.exists() || sourceFile.length() <= 0L) throw IllegalArgumentException("Captured media could not be opened.")
        // Files outside the media directory are moved into it.
        val target = if (sourceFile.parentFile?.absolutePath == mediaDir.absolutePath) {
            sourceFile
        } else {
            // The MIME type here is always the fallback for the type, so a moved video always ends
            // in "mp4" and an image in "jpg".
            val extension = extensionFor(type, fallbackMimeType(type))
            File(mediaDir, "jl_${UUID.randomUUID()}.$extension").also { copyTarget ->
                sourceFile.copyTo(copyTarget, overwrite = true)
                // The source is deleted only after a successful copy, so a failed copy leaves the
                // original in place.
                sourceFile.delete()
            }
        }
        val localUri = Uri.fromFile(target)
        // For images, a stream that can't be opened throws here, and runCatching turns that into a
        // failure.
        val metadata = readMetadata(localUri, type)
        val validation = MediaAttachmentValidator.validate(type, fallbackMimeType(type), target.length(), metadata.durationMillis)
        if (!validation.isValid) throw IllegalArgumentException(validation.message ?: "This media could not be used.")
        val thumbnail = if (type == MediaAttachmentType.Video) createVideoThumbnail(localUri) else null
        MediaAttachment(
            id = "media-${UUID.randomUUID()}",
            type = type,
            localUri = localUri.toString(),
            thumbnailUri = thumbnail?.toString(),
            mimeType = fallbackMimeType(type),
            displayName = safeDisplayName(source, type),
            sizeBytes = target.length(),
            width = metadata.width,
            height = metadata.height,
            durationMillis = metadata.durationMillis,
            createdAt = System.currentTimeMillis(),
            source = source
        )
    }

    /**
     * Imports a picked photo off the main thread; a failed import throws with a message to show.
     */
    suspend fun importImage(uri: Uri): MediaAttachment = withContext(Dispatchers.IO) {
        // getOrThrow rethrows the exception that was captured, with its user-facing message
        // intact.
        attachmentFromPickedUri(uri, MediaAttachmentType.Image, MediaAttachmentSource.PhotoPicker).getOrThrow()
    }

    /**
     * Keeps a finished voice recording. When the recording's length can't be read from the file,
     * the recorder's elapsed time stands in for it.
     */
    fun importAudio(sourceUri: Uri, targetFile: File, elapsedMillis: Long): Result<MediaAttachment> {
        // Only the file's existence is checked; the import itself reads sourceUri. Validation runs
        // before the fallback duration is applied, so an unreadable length is checked as null. For
        // example, metadata giving null with elapsedMillis 4200 yields durationMillis 4200.
        if (!targetFile.exists()) return Result.failure(IllegalArgumentException("Could not save recording."))
        return attachmentFromAppFile(sourceUri, MediaAttachmentType.Audio, MediaAttachmentSource.VoiceRecorder)
            .map { if (it.durationMillis == null && elapsedMillis > 0L) it.copy(durationMillis = elapsedMillis) else it }
    }

    fun deleteAttachment(attachment: MediaAttachment?) {
        attachment ?: return
        // URIs that don't resolve to a file, such as gallery content URIs, are skipped. The prefix
        // filter keeps deletes inside mediaDir and tempDir, and failures are ignored.
        listOfNotNull(attachment.localUri, attachment.thumbnailUri)
            .mapNotNull { raw -> toFileOrNull(Uri.parse(raw)) }
            .filter { file -> file.absolutePath.startsWith(mediaDir.absolutePath) || file.absolutePath.startsWith(tempDir.absolutePath) }
            .forEach { file -> runCatching { file.delete() } }
    }

    fun deleteUriIfTemp(uri: Uri?) {
        val file = uri?.let { toFileOrNull(it) } ?: return
        // This is for discarding camera output that was never imported; files in mediaDir are left
        // alone.
        if (file.absolutePath.startsWith(tempDir.absolutePath)) runCatching { file.delete() }
    }

    private fun querySize(uri: Uri): Long {
        return resolver.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.SIZE)
            // Returns 0 when there is no cursor, no row or no SIZE column, and any negative size
            // is clamped to 0.
            if (cursor.moveToFirst() && index >= 0) cursor.getLong(index).coerceAtLeast(0L) else 0L
        } ?: 0L
    }

    /**
     * Returns null on any retriever error or missing key. The finally block releases the retriever
     * on both paths.
     */
    private fun queryDuration(uri: Uri): Long? = runCatching {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } finally {
            retriever.release()
        }
    }.getOrNull()

    private fun readMetadata(uri: Uri, type: MediaAttachmentType): MediaMetadata {
        return when (type) {
            MediaAttachmentType.Image -> {
                // Only the bounds are decoded, so no pixels are allocated. If decoding fails,
                // outWidth and outHeight stay non-positive, and takeIf turns them into null.
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                context.contentResolver.openInputStream(uri).use { input ->
                    BitmapFactory.decodeStream(input, null, options)
                }
                MediaMetadata(
                    width = options.outWidth.takeIf { it > 0 },
                    height = options.outHeight.takeIf { it > 0 }
                )
            }
            // Any retriever failure gives all-null metadata instead of throwing. Audio normally
            // has no video width or height, so those stay null.
            MediaAttachmentType.Video, MediaAttachmentType.Audio -> runCatching {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, uri)
                    MediaMetadata(
                        width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull(),
                        height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull(),
                        durationMillis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    )
                } finally {
                    retriever.release()
                }
            }.getOrDefault(MediaMetadata())
        }
    }

    private fun createVideoThumbnail(uri: Uri): Uri? {
        return runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, uri)
                // From API 27, the frame nearest a sync point at time 0 is scaled to fit within
                // 720x480, with its aspect ratio kept.
                val bitmap = if (Build.VERSION.SDK_INT >= 27) {
                    retriever.getScaledFrameAtTime(
                        0,
                        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        720,
                        480
                    )
                } else {
                    @Suppress("DEPRECATION") retriever.frameAtTime
                }
                // This return leaves createVideoThumbnail with null, and the finally block still
                // releases the retriever.
                bitmap ?: return null
                val thumbFile = File(mediaDir, "jl_${UUID.randomUUID()}_thumb.jpg")
                FileOutputStream(thumbFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 82, out)
                }
                Uri.fromFile(thumbFile)
            } finally {
                retriever.release()
            }
        }.getOrNull()
    }

    private fun toFileOrNull(uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let(::File)
        // The camera's content URIs from createCamera*Uri name a file of tempDir.
        if (uri.authority == fileProviderAuthority() && uri.pathSegments.firstOrNull() == tempDir.name) return File(tempDir, uri.lastPathSegment.orEmpty())
        // Any other content URI is treated as external. Such files are never moved or deleted, and
        // attachmentFromAppFile rejects them.
        return null
    }

    private fun fileProviderAuthority(): String = "${context.packageName}.fileprovider"

    /**
     * Fixed labels are used instead of provider file names. The Camera source is always labelled a
     * photo, whatever the type.
     */
    private fun safeDisplayName(source: MediaAttachmentSource, type: MediaAttachmentType): String {
        return when (source) {
            MediaAttachmentSource.PhotoPicker -> if (type == MediaAttachmentType.Image) "Gallery photo" else "Gallery video"
            MediaAttachmentSource.Camera -> "Camera photo"
            MediaAttachmentSource.VideoCamera -> "Camera video"
            MediaAttachmentSource.VoiceRecorder -> "Voice update"
        }
    }

    /**
     * MIME types are matched by substring, so, for example, "video/3gpp" gives "3gp". Audio is
     * always "m4a", whatever its MIME type.
     */
    private fun extensionFor(type: MediaAttachmentType, mimeType: String): String {
        return when (type) {
            MediaAttachmentType.Image -> when {
                mimeType.contains("png") -> "png"
                mimeType.contains("webp") -> "webp"
                else -> "jpg"
            }
            MediaAttachmentType.Video -> when {
                mimeType.contains("3gpp") -> "3gp"
                mimeType.contains("webm") -> "webm"
                else -> "mp4"
            }
            MediaAttachmentType.Audio -> "m4a"
        }
    }

    /**
     * Used whenever the provider gave no MIME type, and always for app-captured files.
     */
    private fun fallbackMimeType(type: MediaAttachmentType): String = when (type) {
        MediaAttachmentType.Image -> "image/jpeg"
        MediaAttachmentType.Video -> "video/mp4"
        MediaAttachmentType.Audio -> "audio/mp4"
    }

    /**
     * A null field means the value is unknown; the all-default instance stands for metadata that
     * could not be read.
     */
    private data class MediaMetadata(
        val width: Int? = null,
        val height: Int? = null,
        val durationMillis: Long? = null
    )
}
