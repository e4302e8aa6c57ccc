/*
 * Holds one local media item attached to a draft, with values derived from its optional metrics.
 * It also validates a draft, returning at the first failing rule so only one message is reported.
 */
package com.drarara.app.model

data class MediaAttachment(
    val id: String,
    val type: MediaAttachmentType,
    val localUri: String,
    val thumbnailUri: String? = null,
    val mimeType: String,
    val displayName: String,
    val sizeBytes: Long,
    val width: Int? = null,
    val height: Int? = null,
    val durationMillis: Long? = null,
    val createdAt: Long,
    val source: MediaAttachmentSource
) {
    /**
     * Null when the duration is missing, zero or negative; 65000 ms gives "1:05".
     */
    val durationLabel: String?
        get() = (durationMillis?.takeIf { it > 0L })?.toDurationLabel()

    /**
     * Needs both dimensions positive, so a zero height never divides; 1920x1080 gives about 1.78.
     */
    val aspectRatio: Float?
        get() = if (width != null && height != null && width > 0 && height > 0) {
            width.toFloat() / height.toFloat()
        } else {
            null
        }
}

fun validateLocalMomentDraft(
    text: String,
    mediaAttachment: MediaAttachment?,
    textIsSafe: Boolean,
    isBusy: Boolean = false
): LocalMomentDraftValidation {
    val trimmed = text.trim()
    if (isBusy) {
        return LocalMomentDraftValidation(false)
    }
    if (trimmed.isBlank() && mediaAttachment == null) {
        return LocalMomentDraftValidation(false, "Write something or attach local media.")
    }
    if (trimmed.length in 1..2 && mediaAttachment == null) {
        return LocalMomentDraftValidation(false, "Write at least 3 characters.")
    }
    // Measured on the untrimmed text, so surrounding spaces count toward the 280 limit.
    if (text.length > 280) {
        return LocalMomentDraftValidation(false, "Keep Flashes under 280 characters.")
    }
    if (!textIsSafe) {
        return LocalMomentDraftValidation(false, "Please keep Flashes safe and respectful.")
    }
    return LocalMomentDraftValidation(true)
}

// Formats milliseconds as "m:ss".
fun Long.toDurationLabel(): String {
    // Drops partial seconds, clamps negatives to zero and never wraps into hours, so 3,725,000 ms
    // gives "62:05".
    val totalSeconds = (this / 1000L).coerceAtLeast(0L)
    return "${totalSeconds / 60L}:${(totalSeconds % 60L).toString().padStart(2, '0')}"
}
