/*
 * Describes a video file by content type, byte size and duration in milliseconds; width and height
 * are nullable, so either may be absent.
 */
package com.drarara.app.model

import java.io.File

data class OptimizedVideo(
    val file: File,
    val contentType: String,
    val sizeBytes: Long,
    val width: Int?,
    val height: Int?,
    val durationMillis: Long
)
