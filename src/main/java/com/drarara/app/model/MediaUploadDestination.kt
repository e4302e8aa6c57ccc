/*
 * Upload targets; MediaUploadLimits uses them to pick the image size cap.
 */
package com.drarara.app.model

enum class MediaUploadDestination {
    ProfileAvatar,
    Flash,
    BusinessProfile,
    BusinessCover,
    BusinessPost,
    BusinessGallery,
    Offer,
    EventCover,
    EventGallery,
    ConversationImage,
    ConversationAudio
}
