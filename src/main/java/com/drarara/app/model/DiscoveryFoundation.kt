/*
 * Converts local moments and business posts into the feed's DiscoveryPost and BusinessCard shapes,
 * and turns a DiscoveryPost into a RecommendedContentItem for recommendations. Enum values are
 * flattened to fixed lowercase strings along the way. Small helpers normalize text for
 * recommendation matching and pick a display address, and post media URLs go through takeHttpsUrl
 * before they are stored.
 */
package com.drarara.app.model

fun DiscoveryPost.remoteDisplayImageUrl(): String? =
    imageUrl.takeHttpsUrl()

/**
 * Null for any post that is not a video, even when mediaUrl passes takeHttpsUrl.
 */
fun DiscoveryPost.remoteVideoUrl(): String? =
    mediaUrl.takeHttpsUrl().takeIf { mediaType == LocalMomentMediaType.Video }

fun LocalMoment.toDiscoveryPost(cardSize: CollageCardSize = CollageCardSize.Square): DiscoveryPost {
    // The stored string is matched against each entry's firestoreValue, and an unmatched or
    // unknown value falls back to Hidden instead of failing.
    val visibility =
        LocationVisibility.entries.firstOrNull { value -> value.firestoreValue == locationVisibility }
            ?: LocationVisibility.Hidden
    // The id gets a "flash-" prefix while canonicalPostId keeps the raw moment id, so lookups of
    // the source moment must use canonicalPostId.
    return DiscoveryPost(
        id = "flash-$id",
        canonicalPostId = id,
        type = if (isEphemeralFlash()) DiscoveryContentType.Flash else DiscoveryContentType.Moment,
        title = text,
        caption = "",
        ownerUid = authorId,
        ownerName = authorName,
        ownerAvatar = authorAvatar,
        ownerUsernameOrHandle = authorUsername,
        tags = listOf(category.label, placeName.orEmpty()),
        city = city,
        neighborhood = neighborhood.orEmpty(),
        createdAtMillis = createdOrder,
        timeLabel = createdAtLabel,
        location = PostLocation(
            latitude = latitude,
            longitude = longitude,
            locationLabel = locationLabel.orEmpty(),
            accuracyMeters = locationAccuracyMeters,
            visibility = visibility,
            city = city,
            neighborhood = neighborhood.orEmpty()
        ),
        cardSize = cardSize,
        imageUrl = remoteDisplayImageUrl(),
        mediaUrl = effectiveMediaUri.takeHttpsUrl(),
        mediaType = effectiveMediaType,
        mediaDurationMillis = mediaDurationMillis,
        likeCount = likeCount,
        replyCount = replyCount,
        isLikedByCurrentUser = isLikedByCurrentUser,
        visibility = when (this.visibility) {
            // The when is exhaustive, so a new MomentVisibility entry will not compile until it is
            // mapped to a string here.
            com.drarara.app.model.MomentVisibility.Public -> "public"
            com.drarara.app.model.MomentVisibility.FriendsOnly -> "friends"
            com.drarara.app.model.MomentVisibility.Private -> "private"
        },
        status = status,
        expiresAtMillis = expiresAtMillis
    )
}

/**
 * The subtitle joins the non-blank neighborhood and city, so "Soho" and "London" give "Soho,
 * London", and a blank neighborhood gives just "London".
 */
fun DiscoveryPost.toRecommendedContentItem(
    score: Int,
    reasonText: String
): RecommendedContentItem =
    RecommendedContentItem(
        id = id,
        sourceType = when (type) {
            // Several types share a bucket: Place and BusinessPost become "business", Offer and
            // Sponsored become "offer", and Event becomes "city_new". A new content type must be
            // added here.
            DiscoveryContentType.Club -> "club"
            DiscoveryContentType.Flash -> "flash"
            DiscoveryContentType.Place,
            DiscoveryContentType.BusinessPost -> "business"
            DiscoveryContentType.Event -> "city_new"
            DiscoveryContentType.Need -> "need"
            DiscoveryContentType.Moment -> "post"
            DiscoveryContentType.Offer,
            DiscoveryContentType.Sponsored -> "offer"
        },
        sourceId = canonicalPostId,
        ownerUid = ownerUid.takeIf { it.isNotBlank() },
        businessUid = ownerUid.takeIf {
            type in setOf(
                DiscoveryContentType.Place,
                DiscoveryContentType.BusinessPost,
                DiscoveryContentType.Offer,
                DiscoveryContentType.Sponsored
            )
        },
        clubId = if (type == DiscoveryContentType.Club) {
            // removePrefix leaves an id without the "club-" prefix unchanged.
            id.removePrefix("club-")
        } else {
            null
        },
        title = title,
        caption = caption,
        subtitle = listOf(neighborhood, city)
            .filter { it.isNotBlank() }
            .joinToString(", "),
        imageUrl = remoteDisplayImageUrl(),
        category = type.label,
        tags = tags,
        city = city,
        neighborhood = neighborhood,
        createdAt = createdAtMillis,
        score = score,
        reasonText = reasonText
    )

/**
 * Every character outside a-z, 0-9 and space becomes a separator, and tokens shorter than two
 * characters are dropped. For example, "Café & Bar-2" gives ["caf", "bar"].
 */
internal fun String.recommendationTokens(): List<String> =
    lowercase()
        .replace(Regex("[^a-z0-9 ]"), " ")
        .split(" ")
        .map { token -> token.trim() }
        .filter { token -> token.length >= 2 }

/**
 * Only the first character is capitalized and the rest is left as it is, so "  coffee shop "
 * becomes "Coffee shop" and blank input becomes "".
 */
internal fun String.cleanRecommendationLabel(): String {
    val trimmed = trim()
    return if (trimmed.isEmpty()) {
        trimmed
    } else {
        trimmed.replaceFirstChar { character ->
            if (character.isLowerCase()) {
                character.titlecase()
            } else {
                character.toString()
            }
        }
    }
}

/**
 * Null and whitespace-only values are treated alike, so the first address that is non-blank after
 * trimming wins, otherwise the fixed placeholder is used.
 */
fun effectiveBusinessAddress(
    contentAddress: String?,
    businessPublicAddress: String?
): String =
    contentAddress
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?: businessPublicAddress
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        ?: "Address not provided"

/**
 * Most fields are fixed defaults such as a 15,000 m city range, unverified and Active. The
 * resolved address fills both address and locationLabel, and a null location leaves the
 * coordinates null with Hidden visibility.
 */
fun BusinessPost.toBusinessCard(): BusinessCard =
    BusinessCard(
        id = postId,
        ownerId = businessUid,
        businessName = businessName,
        category = category,
        title = title,
        description = caption,
        offer = "",
        city = city,
        neighborhood = neighborhood,
        address = effectiveBusinessAddress(contentAddress, businessPublicAddress),
        rangeLabel = "City",
        rangeMeters = 15_000,
        isVerified = false,
        boostStatus = if (isBoosted) "Sponsored" else "Free Listing",
        interestedCount = 0,
        status = "Active",
        createdAtLabel = "Recently",
        tags = tags,
        latitude = location?.latitude,
        longitude = location?.longitude,
        locationLabel = effectiveBusinessAddress(contentAddress, businessPublicAddress),
        locationAccuracyMeters = location?.accuracyMeters,
        locationVisibility = location?.visibility?.firestoreValue
            ?: LocationVisibility.Hidden.firestoreValue,
        isSponsored = isBoosted
    )
