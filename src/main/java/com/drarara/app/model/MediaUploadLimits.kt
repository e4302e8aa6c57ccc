/*
 * Holds the size and duration caps for uploaded media and checks one attachment against them.
 * validateAttachment first rejects unsupported MIME types, then applies the rules for the
 * attachment's type in order. It returns the message of the first rule that fails, or
 * MediaValidationResult.Valid.
 */
package com.drarara.app.model

object MediaUploadLimits {
    const val MAX_AVATAR_IMAGE_BYTES = 3L * 1024L * 1024L
    const val MAX_GENERAL_IMAGE_BYTES = 5L * 1024L * 1024L
    const val MAX_VIDEO_BYTES = 30L * 1024L * 1024L
    const val MAX_AUDIO_BYTES = 5L * 1024L * 1024L
    const val MAX_VIDEO_DURATION_MILLIS = 60_000L
    const val MAX_AUDIO_DURATION_MILLIS = 60_000L
    const val MAX_IMAGE_LONG_EDGE = 1920

    fun validateAttachment(
        destination: MediaUploadDestination,
        attachment: MediaAttachment,
        uploadedImageBytes: Long? = null
    ): MediaValidationResult {
        if (!MediaAttachmentValidator.isSupportedMimeType(attachment.type, attachment.mimeType)) {
            return MediaValidationResult(false, "This media type is not supported.")
        }
        return when (attachment.type) {
            MediaAttachmentType.Image -> {
                // Avatar-style images get the tighter size limit
                val maxBytes = if (destination == MediaUploadDestination.ProfileAvatar ||
                    destination == MediaUploadDestination.BusinessProfile
                ) MAX_AVATAR_IMAGE_BYTES else MAX_GENERAL_IMAGE_BYTES
                // When uploadedImageBytes is given, it replaces the attachment's own size, so a
                // processed image is judged by its new size. A 4 MB image passes for a gallery (5
                // MB cap) but fails for ProfileAvatar or BusinessProfile (3 MB cap).
                if ((uploadedImageBytes ?: attachment.sizeBytes) > maxBytes) {
                    MediaValidationResult(false, "Please choose or crop a smaller image.")
                } else {
                    MediaValidationResult.Valid
                }
            }
            // Rules run in order. A missing or zero duration fails first, then any duration above
            // 60,000 ms, then any size above 30 MB. Here too, uploadedImageBytes overrides the
            // attachment size.
            MediaAttachmentType.Video -> when {
                (attachment.durationMillis ?: 0L) <= 0L ->
                    MediaValidationResult(false, "This video's duration could not be read.")
                (attachment.durationMillis ?: 0L) > MAX_VIDEO_DURATION_MILLIS ->
                    MediaValidationResult(false, "Videos can be up to 60 seconds.")
                (uploadedImageBytes ?: attachment.sizeBytes) > MAX_VIDEO_BYTES ->
                    MediaValidationResult(false, "This video is too large. Try a shorter or smaller video.")
                else -> MediaValidationResult.Valid
            }
            // Audio only uses the attachment's own size. A missing duration counts as 0, so it
            // passes the duration check.
            MediaAttachmentType.Audio -> when {
                attachment.sizeBytes > MAX_AUDIO_BYTES ->
                    MediaValidationResult(false, "Please record a voice update under 5 MB.")
                (attachment.durationMillis ?: 0L) > MAX_AUDIO_DURATION_MILLIS ->
                    MediaValidationResult(false, "Please record a voice update under 60 seconds.")
                else -> MediaValidationResult.Valid
            }
        }
    }
}
