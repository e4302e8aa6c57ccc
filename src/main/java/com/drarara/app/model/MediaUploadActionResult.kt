/*
 * Outcome of an upload action: the uploaded media or an error message.
 */
package com.drarara.app.model

sealed class MediaUploadActionResult {
    data class Success(val upload: MediaUploadResult) : MediaUploadActionResult()
    data class Error(val message: String) : MediaUploadActionResult()
}
