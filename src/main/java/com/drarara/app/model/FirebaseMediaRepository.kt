package com.drarara.app.model

import com.google.firebase.storage.UploadTask

/**
 * The aspect ratio is taken from the upload only when width and height are both positive
 * (1080x1920 gives 0.5625). Otherwise the base moment's value is kept.
 */
fun MediaUploadResult.toRemoteMoment(base: LocalMoment): LocalMoment =
    base.copy(
        localMediaUri = null,
        mediaType = mediaType,
        downloadUrl = downloadUrl,
        thumbnailUrl = null,
        storagePath = storagePath,
        contentType = contentType,
        sizeBytes = sizeBytes,
        durationMillis = durationMillis,
        mediaAspectRatio = width
            ?.takeIf { it > 0 }
            ?.let { w -> height?.takeIf { it > 0 }?.let { h -> w.toFloat() / h.toFloat() } }
            ?: base.effectiveMediaAspectRatio,
        durationLabel = durationMillis?.toDurationLabel() ?: base.effectiveDurationLabel,
    )

private fun MediaAttachment.uploadExtension(): String =
    when {
        type == MediaAttachmentType.Image -> "jpg"
        // The specific video checks must stay above the generic Video branch, or it would catch
        // them first.
        type == MediaAttachmentType.Video && mimeType.contains("3gpp") -> "3gp"
        type == MediaAttachmentType.Video && mimeType.contains("webm") -> "webm"
        type == MediaAttachmentType.Video -> "mp4"
        type == MediaAttachmentType.Audio && mimeType.contains("mpeg") -> "mp3"
        else -> "m4a"
    }

private fun Exception.toMediaUploadMessage(): String =
    message
        ?.takeIf { it.isNotBlank() }
        ?.let { "Media upload failed: $it" }
        ?: "Media upload failed. Please try again."

private fun UploadTask.TaskSnapshot.progressPercent(): Int =
    if (totalByteCount <= 0) {
        0
    } else {
        ((bytesTransferred * 100) / totalByteCount).toInt().coerceIn(0, 100)
    }
