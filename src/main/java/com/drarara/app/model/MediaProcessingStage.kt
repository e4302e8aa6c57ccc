/*
 * Lists the stages a media item can be in while being processed.
 */
package com.drarara.app.model

enum class MediaProcessingStage {
    Preparing,
    Compressing,
    Uploading
}
