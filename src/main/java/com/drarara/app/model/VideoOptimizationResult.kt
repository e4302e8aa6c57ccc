/*
 * Outcome of a video optimization: either the optimized video or a user-facing error message.
 */
package com.drarara.app.model

sealed class VideoOptimizationResult {
    data class Success(val video: OptimizedVideo) : VideoOptimizationResult()
    data class Error(val message: String) : VideoOptimizationResult()
}
