/*
 * Converts a public post record into one of three UI models: a local moment, a need card or a
 * business card. Each converter returns null unless `postType` is in its own set, and the three
 * sets share no value, so a post maps to at most one model. Media links go through `takeHttpsUrl`,
 * which keeps only trimmed https strings. Labels such as category, range, action and expiry are
 * read from `tags` entries of the form "prefix:value".
 */
package com.drarara.app.model

/**
 * When `mediaUrl` is omitted it defaults to `imageUrl`, so both media helpers then look at the
 * same string.
 */
data class PublicPost(
    val postId: String,
    val ownerUid: String,
    val ownerType: String,
    val ownerDisplayName: String,
    val ownerUsernameOrHandle: String,
    val ownerAvatar: String,
    val postType: String,
    val title: String,
    val caption: String,
    val tags: List<String>,
    val city: String,
    val neighborhood: String,
    val latitude: Double?,
    val longitude: Double?,
    val locationLabel: String?,
    val businessPublicAddress: String = "",
    val imagePlaceholder: String,
    val imageUrl: String,
    val mediaUrl: String = imageUrl,
    val mediaStoragePath: String = "",
    val mediaType: String = "",
    val mediaContentType: String = "",
    val mediaSizeBytes: Long = 0L,
    val mediaDurationMillis: Long? = null,
    val createdAtMillis: Long,
    val updatedAtMillis: Long,
    val likeCount: Int,
    val commentCount: Int,
    val saveCount: Int,
    val eventId: String? = null,
    val eventStartAtMillis: Long? = null,
    val eventEndAtMillis: Long? = null,
    val maxParticipants: Int = 0,
    val approvedParticipantCount: Int = 0,
    val applicationCount: Int = 0,
    val eventStatus: String? = null,
    val requiresApproval: Boolean = true,
    val formQuestions: List<String> = emptyList(),
    val clubId: String? = null,
    val audienceType: String = "",
    val contentLifecycle: String = "persistent",
    val linkedPostId: String? = null,
    val expiresAtMillis: Long? = null,
    val status: String = "active",
    val visibility: String = "public",
    val mediaOwnership: String = "flash_owned"
)


/**
 * Uses `mediaUrl` only when `mediaType` is "image" in any case. Otherwise it falls back to
 * `imageUrl`. For example, mediaType "video" with an https video link and an https thumbnail in
 * `imageUrl` returns the thumbnail.
 */
fun PublicPost.remoteDisplayImageUrl(): String? {
    return remoteImageUrlOrNull(
        mediaType    = mediaType,
        mediaUrl     = mediaUrl,
        imageUrl     = imageUrl
    )
}

/**
 * Unlike `remoteDisplayImageUrl`, this ignores `mediaType` and prefers any https `mediaUrl` over
 * `imageUrl`.
 */
fun PublicPost.remoteMediaUrl(): String? {
    return mediaUrl.takeHttpsUrl() ?: imageUrl.takeHttpsUrl()
}

/**
 * No image fallback is passed, so only an Image moment with an https `effectiveMediaUri` yields a
 * URL. Audio, Video and None moments always get null here.
 */
fun LocalMoment.remoteDisplayImageUrl(): String? {
    return remoteImageUrlOrNull(
        mediaType = when (effectiveMediaType) {
            LocalMomentMediaType.Image -> "image"
            LocalMomentMediaType.Audio -> "audio"
            LocalMomentMediaType.Video -> "video"
            LocalMomentMediaType.None -> ""
        },
        mediaUrl  = effectiveMediaUri,
        imageUrl  = null
    )
}

fun remoteImageUrlOrNull(
    mediaType: String,
    mediaUrl: String?,
    imageUrl: String?
): String? {
    // Lowercasing lets "IMAGE" or "Image" count as an image type.
    val normalizedType = mediaType.lowercase()

    val mediaUrlOrNull = mediaUrl.takeHttpsUrl()
    if (normalizedType == "image" && mediaUrlOrNull != null) {
        return mediaUrlOrNull
    }

    return imageUrl.takeHttpsUrl()
}

// Only remote https URLs are accepted; local file/content URIs are rejected.
fun String?.takeHttpsUrl(): String? {
    // A null receiver becomes an empty string, which fails the https test, so null, blank and
    // non-https input all return null. Surrounding spaces are dropped from the returned value.
    val cleanUrl = this?.trim().orEmpty()

    return cleanUrl.takeIf {
        it.startsWith("https://", ignoreCase = true) &&
                !it.startsWith("file:", ignoreCase = true) &&
                !it.startsWith("content:", ignoreCase = true)
    }
}

fun PublicPost.toLocalMomentOrNull(): LocalMoment? {
    // Any other post type, including need and business types, yields null.
    if (postType !in setOf("flash", "moment", "local_flash", "flash_story", "post", "event_feedback")) return null

    // An "event_feedback" post is always an Event. Otherwise the first category in enum
    // declaration order whose label matches the title or any tag, ignoring case, wins. LocalUpdate
    // is used when nothing matches.
    val category = if (postType == "event_feedback") {
        LocalMomentCategory.Event
    } else {
        LocalMomentCategory.entries.firstOrNull { category ->
            category.label.equals(title, ignoreCase = true) ||
            tags.any { it.equals(category.label, ignoreCase = true) }
        } ?: LocalMomentCategory.LocalUpdate
    }

    // Blank labels become null, so the moment shows no place name instead of an empty one.
    val cleanLocationLabel = locationLabel?.takeIf { it.isNotBlank() }
    val cleanNeighborhood = neighborhood.takeIf { it.isNotBlank() }

    // "hidden" is treated the same as "private". Any value not listed, "public" included, gives
    // Public.
    val resolvedVisibility = when (visibility) {
        "friends"   -> MomentVisibility.FriendsOnly
        "private"   -> MomentVisibility.Private
        "hidden"    -> MomentVisibility.Private
        else        -> MomentVisibility.Public
    }

    // Only `flash_24h` content gets an age computed from its creation time; every other lifecycle
    // shows the fixed "Recently".
    val resolvedAgeLabel = if (contentLifecycle == "flash_24h") {
        flashAgeLabel(createdAtMillis)
    } else {
        "Recently"
    }

    // `mediaType` decides first and `imagePlaceholder` is only a fallback; "voice" counts as Audio
    // in both. For example, mediaType "" with imagePlaceholder "Video" gives Video.
    val type = when (mediaType.lowercase()) {
        "image" -> LocalMomentMediaType.Image
        "video" -> LocalMomentMediaType.Video
        "audio" -> LocalMomentMediaType.Audio
        "voice" -> LocalMomentMediaType.Audio
        else -> {
            when (imagePlaceholder.lowercase()) {
                "image" -> LocalMomentMediaType.Image
                "video" -> LocalMomentMediaType.Video
                "audio", "voice" -> LocalMomentMediaType.Audio
                else -> LocalMomentMediaType.None
            }
        }
    }

    val safeLatitude = latitude
    val safeLongitude = longitude
    // Only an https media or image URL reaches `mediaUri`; anything else leaves it null.
    val safeMediaUrl = remoteMediaUrl()
    val safeMediaStoragePath = mediaStoragePath.takeIf { it.isNotBlank() }
    val safeMediaContentType = mediaContentType.takeIf { it.isNotBlank() }
    // A size of zero or less becomes null.
    val safeMediaSizeBytes = mediaSizeBytes?.takeIf { it > 0 }
    val safeMediaDurationLabel = mediaDurationMillis?.let { it.toDurationLabel() }

    // Both coordinates must be present for Approximate; if either is missing, the location is
    // Hidden. The result is stored as its `firestoreValue` string.
    val resolvedLocationVisibility = when {
        safeLatitude != null && safeLongitude != null -> LocationVisibility.Approximate
        else -> LocationVisibility.Hidden
    }.firestoreValue

    // Like and save flags are always false here. `locationLabel` is passed unchanged, while
    // `placeName` gets the blank-to-null version.
    return LocalMoment(
        id = postId,
        authorId = ownerUid,
        authorName = ownerDisplayName,
        authorUsername = ownerUsernameOrHandle,
        authorAvatar = ownerAvatar,
        text = caption,
        placeName = cleanLocationLabel,
        city = city,
        neighborhood = cleanNeighborhood,
        category = category,
        visibility = resolvedVisibility,
        createdAtLabel = resolvedAgeLabel,
        createdOrder = createdAtMillis,
        likeCount = likeCount,
        replyCount = commentCount,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false,

        mediaType = type,
        mediaUri = safeMediaUrl,
        mediaStoragePath = safeMediaStoragePath,
        mediaContentType = safeMediaContentType,
        mediaSizeBytes = safeMediaSizeBytes,
        mediaDurationMillis = mediaDurationMillis,
        durationLabel = safeMediaDurationLabel,

        latitude = safeLatitude,
        longitude = safeLongitude,
        locationLabel = locationLabel,
        locationVisibility = resolvedLocationVisibility,

        postType = postType,
        contentLifecycle = contentLifecycle,
        linkedPostId = linkedPostId,
        expiresAtMillis = expiresAtMillis,
        status = status,
        mediaOwnership = mediaOwnership
    )
}

fun PublicPost.toNeedCardOrNull(): NeedCard? {
    // Only need, club and event-need posts convert; "event_need" switches several fields to event
    // defaults below.
    if (postType !in setOf("need", "club_post", "event_need")) return null

    val isEventNeed = postType == "event_need"

    // Only the first "category:" tag is checked; if its value is blank, the first tag of any kind
    // is used, then "General Help". For example, tags ["range:1km", "category:"] give "range:1km",
    // which fails the list match below.
    val category = tags.firstOrNull {
        it.startsWith("category:")
    }?.substringAfter("category:")
        ?.takeIf { it.isNotBlank() }
        ?: tags.firstOrNull().orEmpty().ifBlank { "General Help" }

    // A case-insensitive match returns the spelling stored in `needCardCategories`; unknown values
    // become "General Help".
    val resolvedCategory = needCardCategories.firstOrNull {
        it.equals(category, ignoreCase = true)
    } ?: "General Help"

    // Only the first letter is capitalised, so "action:help" gives "Help". A missing or blank
    // value gives "View".
    val action = tags.firstOrNull {
        it.startsWith("action:")
    }?.substringAfter("action:")
        ?.takeIf { it.isNotBlank() }
        ?.replaceFirstChar { it.titlecase() }
        ?: "View"

    // The same label feeds both `rangeLabel` and `rangeMetersForLabel`, so they stay consistent.
    val radiusLabel = tags.firstOrNull {
        it.startsWith("range:")
    }?.substringAfter("range:")
        ?.takeIf { it.isNotBlank() }
        ?: "City"

    val expiresLabel = tags.firstOrNull {
        it.startsWith("expiry:")
    }?.substringAfter("expiry:")
        ?.takeIf { it.isNotBlank() }
        ?.replaceFirstChar { it.titlecase() }
        ?: "Recently"

    return NeedCard(
        id = postId,
        creatorId = ownerUid,
        creatorName = ownerDisplayName,
        creatorUsername = ownerUsernameOrHandle,
        type = if (isEventNeed) NeedCardType.EVENT_NEED else NeedCardType.BASIC_NEED,
        category = resolvedCategory,
        title = title,
        description = caption,
        neighborhood = neighborhood,
        city = city,
        centerLatitude = latitude,
        centerLongitude = longitude,
        rangeLabel = radiusLabel,
        rangeMeters = rangeMetersForLabel(radiusLabel),
        timeLabel = if (isEventNeed) "Event" else expiresLabel,
        actionLabel = if (isEventNeed) "Apply" else action,
        interestedCount = likeCount,
        status = if (isEventNeed) {
            // The raw status is shown with its first letter capitalised, even when the enum lookup
            // below falls back to OPEN.
            eventStatus?.replaceFirstChar { it.titlecase() } ?: "Open"
        } else {
            "Active"
        },
        replyCount = commentCount,
        audienceType = if (audienceType.isBlank()) {
            // A blank `audienceType` is derived from `clubId`: a non-blank club means members
            // only.
            if (!clubId.isNullOrBlank()) {
                "Club Members Only"
            } else {
                "Everyone Nearby"
            }
        } else {
            // A non-blank stored audience is kept as is.
            audienceType
        },
        clubId = clubId,
        tags = tags,
        createdAtMillis = createdAtMillis,
        updatedAtMillis = updatedAtMillis,
        eventStartAtMillis = eventStartAtMillis,
        eventEndAtMillis = eventEndAtMillis,
        maxParticipants = maxParticipants,
        approvedParticipantCount = approvedParticipantCount,
        applicationCount = applicationCount,
        eventStatus = if (isEventNeed) {
            // The match on `firestoreValue` is exact and case-sensitive; a null or unknown status
            // becomes OPEN. Non-event needs get a null status.
            EventNeedStatus.values().firstOrNull {
                it.firestoreValue == eventStatus
            } ?: EventNeedStatus.OPEN
        } else null,
        locationLabel = locationLabel,
        imagePlaceholder = imagePlaceholder,
        imageUrl = imageUrl,
        requiresApproval = requiresApproval,
        formQuestions = formQuestions
    )
}

fun PublicPost.toBusinessCardOrNull(): BusinessCard? {
    // Only place and business posts convert to a business card.
    if (postType !in setOf("place", "business_post")) return null

    // Only the first tag with the prefix is read, so if its value is blank the result is null even
    // when a later tag has a value.
    fun tagValue(prefix: String): String? {
        return tags.firstOrNull { it.startsWith(prefix) }
            ?.substringAfter(prefix)
            ?.takeIf { it.isNotBlank() }
    }

    // The business name is title-cased word by word, so "business_name:corner cafe" becomes
    // "Corner Cafe". The category falls back to the first tag without a colon, then "Local
    // Business".
    return BusinessCard(
        id = postId,
        ownerId = ownerUid,
        businessName = tagValue("business_name:")
            ?.split(" ")
            ?.joinToString(" ") { word ->
                word.replaceFirstChar { it.titlecase() }
            }
            ?: ownerDisplayName,

        category = tagValue("category:")
            ?.replaceFirstChar { it.titlecase() }
            ?: tags.firstOrNull { !it.contains(':') }?.replaceFirstChar { it.titlecase() }
            ?: "Local Business",

        title = title,
        description = caption,
        offer = tagValue("offer:") ?: "",

        city = city,
        neighborhood = neighborhood,
        address = effectiveBusinessAddress(locationLabel, businessPublicAddress),

        rangeLabel = tagValue("range:") ?: "City",
        rangeMeters = rangeMetersForLabel(tagValue("range:") ?: "City"),

        isVerified = false,
        boostStatus = "Free Listing",

        interestedCount = likeCount,
        status = "Active",
        createdAtLabel = "Recently",
        tags = tags,

        latitude = latitude,
        longitude = longitude,

        locationLabel = effectiveBusinessAddress(locationLabel, businessPublicAddress),
        locationVisibility = if (latitude != null && longitude != null) {
            // With both coordinates present, the card gets BusinessLocation rather than the
            // Approximate level that moments use.
            LocationVisibility.BusinessLocation.firestoreValue
        } else {
            LocationVisibility.Hidden.firestoreValue
        }
    )
}
