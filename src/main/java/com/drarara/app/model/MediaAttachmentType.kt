/*
 * Lists the three media kinds that attachments and validation distinguish.
 */
package com.drarara.app.model

enum class MediaAttachmentType {
    Image,
    Video,
    Audio
}
