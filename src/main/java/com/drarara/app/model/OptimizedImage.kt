/*
 * Carries image bytes together with their pixel width and height, content type and file extension.
 */
package com.drarara.app.model

data class OptimizedImage(
    val bytes: ByteArray,
    val width: Int,
    val height: Int,
    val contentType: String,
    val extension: String
)
