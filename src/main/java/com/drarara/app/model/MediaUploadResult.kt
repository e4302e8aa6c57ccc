/*
 * Describes one uploaded media item: where it is stored, its type and size, and optional
 * dimensions or duration.
 */
package com.drarara.app.model

data class MediaUploadResult(
    val downloadUrl: String,
    val storagePath: String,
    val mediaType: LocalMomentMediaType,
    val contentType: String,
    val sizeBytes: Long,
    val width: Int? = null,
    val height: Int? = null,
    val durationMillis: Long? = null,
)
