/*
 * Holds one discovery-feed post as an immutable value: its content, owner, place, media,
 * engagement counts and lifecycle flags. Most fields have defaults, so a caller must pass only id,
 * type, title, caption, ownerUid, ownerName, ownerAvatar, tags, city, neighborhood and
 * createdAtMillis.
 */
package com.drarara.app.model

/**
 * Defaults are evaluated only at construction: canonicalPostId copies id and mediaUrl copies
 * imageUrl, but copy(imageUrl = x) keeps the old mediaUrl.
 */
data class DiscoveryPost(
    val id: String,
    val canonicalPostId: String = id,
    val type: DiscoveryContentType,
    val title: String,
    val caption: String,
    val ownerUid: String,
    val ownerName: String,
    val ownerAvatar: String,
    val ownerUsernameOrHandle: String = "",
    val tags: List<String>,
    val city: String,
    val neighborhood: String,
    val createdAtMillis: Long,
    val timeLabel: String = "",
    val location: PostLocation? = null,
    val cardSize: CollageCardSize = CollageCardSize.Square,
    val isFriendPost: Boolean = false,
    val isBusinessOffer: Boolean = false,
    val isSponsored: Boolean = false,
    val isDemo: Boolean = false,
    val imageUrl: String? = null,
    val mediaUrl: String? = imageUrl,
    val mediaType: LocalMomentMediaType = LocalMomentMediaType.Image,
    val mediaDurationMillis: Long? = null,
    val likeCount: Int = 0,
    val replyCount: Int = 0,
    val saveCount: Int = 0,
    val shareCount: Int = 0,
    val isLikedByCurrentUser: Boolean = false,
    val visibility: String = "public",
    val status: String = "active",
    val expiresAtMillis: Long? = null,
    val isOriginal: Boolean = true
)
