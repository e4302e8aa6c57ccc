package com.drarara.app.model

/**
 * Body properties are recomputed on every read and are left out of equals, hashCode, copy and
 * toString; only constructor fields decide equality.
 */
data class LocalMoment(
    val id: String,
    val authorId: String,
    val authorName: String,
    val authorUsername: String,
    val authorAvatar: String,
    val text: String,
    val placeName: String?,
    val city: String,
    val neighborhood: String?,
    val category: LocalMomentCategory,
    val visibility: MomentVisibility,
    val createdAtLabel: String,
    val createdOrder: Long,
    val likeCount: Int,
    val replyCount: Int,
    val isLikedByCurrentUser: Boolean,
    val isSavedByCurrentUser: Boolean,
    val mediaAttachment: MediaAttachment? = null,
    val mediaType: LocalMomentMediaType = LocalMomentMediaType.None,
    val mediaUri: String? = null,
    val mediaThumbnailUri: String? = null,
    val mediaStoragePath: String? = null,
    val mediaContentType: String? = null,
    val mediaSizeBytes: Long? = null,
    val mediaDurationMillis: Long? = null,
    val mediaAspectRatio: Float? = null,
    val durationLabel: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationLabel: String? = null,
    val locationAccuracyMeters: Float? = null,
    val locationVisibility: String = "hidden",
    val postType: String = UserContentType.Post.postType,
    val contentLifecycle: String = "persistent",
    val linkedPostId: String? = null,
    val expiresAtMillis: Long? = null,
    val status: String = "active",
    val mediaOwnership: String = "persistent_owned"
) {
    /**
     * Each effective value prefers the attachment's field and falls back to the flat field on its
     * own, so an attachment with a null thumbnail still shows mediaThumbnailUri.
     */
    val effectiveMediaType: LocalMomentMediaType
        get() = mediaAttachment?.type?.toLocalMomentMediaType() ?: mediaType

    /**
     * A non-null localUri always wins over mediaUri.
     */
    val effectiveMediaUri: String?
        get() = mediaAttachment?.localUri ?: mediaUri

    val effectiveMediaThumbnailUri: String?
        get() = mediaAttachment?.thumbnailUri ?: mediaThumbnailUri

    val effectiveMediaAspectRatio: Float?
        get() = mediaAttachment?.aspectRatio ?: mediaAspectRatio

    val effectiveDurationLabel: String?
        get() = mediaAttachment?.durationLabel ?: durationLabel
}
