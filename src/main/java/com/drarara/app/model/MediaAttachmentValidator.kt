/*
 * Checks a candidate attachment's MIME type, duration and byte size against fixed per-type limits,
 * and returns either the first failed rule's message or Valid. Checks run in a fixed order: MIME
 * type, video duration, size, then audio duration.
 */
package com.drarara.app.model

object MediaAttachmentValidator {
    /**
     * Sizes are in binary megabytes, so 15 MB means 15,728,640 bytes.
     */
    const val MAX_PHOTO_BYTES = 15L * 1024L * 1024L
    const val MAX_SOURCE_VIDEO_BYTES = 100L * 1024L * 1024L
    const val MAX_AUDIO_BYTES = 25L * 1024L * 1024L
    const val MAX_VIDEO_DURATION_MILLIS = 60_000L
    const val MAX_AUDIO_DURATION_MILLIS = 60_000L

    fun validate(
        type: MediaAttachmentType,
        mimeType: String,
        sizeBytes: Long,
        durationMillis: Long? = null
    ): MediaValidationResult {
        if (!isSupportedMimeType(type, mimeType)) {
            return MediaValidationResult(false, "This media type is not supported.")
        }
        // Videos must report a positive duration, while audio with a null duration skips its
        // duration check.
        if (type == MediaAttachmentType.Video && (durationMillis == null || durationMillis <= 0L)) {
            return MediaValidationResult(false, "This video's duration could not be read.")
        }
        // Exactly 60,000 ms is allowed; 60,001 ms fails.
        if (type == MediaAttachmentType.Video && durationMillis != null && durationMillis > MAX_VIDEO_DURATION_MILLIS) {
            return MediaValidationResult(false, "Videos can be up to 60 seconds.")
        }

        val maxBytes = when (type) {
            MediaAttachmentType.Image -> MAX_PHOTO_BYTES
            MediaAttachmentType.Video -> MAX_SOURCE_VIDEO_BYTES
            MediaAttachmentType.Audio -> MAX_AUDIO_BYTES
        }
        if (sizeBytes > maxBytes) {
            return MediaValidationResult(
                false,
                when (type) {
                    MediaAttachmentType.Image -> "Images must be 15 MB or smaller."
                    MediaAttachmentType.Video -> "This video is too large. Try a shorter or smaller video."
                    MediaAttachmentType.Audio -> "Voice updates must be 25 MB or smaller."
                }
            )
        }
        // Runs after the size check, so an oversized long recording gets the size message.
        if (type == MediaAttachmentType.Audio && durationMillis != null && durationMillis > MAX_AUDIO_DURATION_MILLIS) {
            return MediaValidationResult(false, "Please record a voice update shorter than 60 seconds.")
        }
        return MediaValidationResult.Valid
    }

    fun isSupportedMimeType(type: MediaAttachmentType, mimeType: String): Boolean {
        // Lowercased first, so "IMAGE/PNG" matches, but the set match is exact, so parameters such
        // as "; codecs=" or surrounding spaces make a type unsupported.
        val normalized = mimeType.lowercase()
        return when (type) {
            MediaAttachmentType.Image -> normalized in setOf("image/jpeg", "image/png", "image/webp")
            MediaAttachmentType.Video -> normalized in setOf("video/mp4", "video/3gpp", "video/webm")
            MediaAttachmentType.Audio -> normalized in setOf("audio/mp4", "audio/aac", "audio/mpeg", "audio/3gpp")
        }
    }
}
