/*
 * Lists the ways a media attachment can be captured or chosen.
 */
package com.drarara.app.model

enum class MediaAttachmentSource {
    PhotoPicker,
    Camera,
    VideoCamera,
    VoiceRecorder
}
