/*
 * Models a local post ("moment") and the rules applied to it before display. A moment can describe
 * its media in two ways: through a nested MediaAttachment, or through the flat media fields. The
 * effective getters merge the two, field by field, and prefer the attachment. The fixed sample
 * list gives demo content that shouldShowMoment filters per viewer, passing in the accepted friend
 * ids. isLocalMomentTextSafe checks post text against a fixed phrase list.
 */
package com.drarara.app.model

/**
 * Immutable record, so a like or save is shown by copying the moment with new counts or flags.
 * createdOrder is the sort key, and createdAtLabel is display text only. The string fields
 * locationVisibility, postType, contentLifecycle, status and mediaOwnership fall back to fixed
 * defaults when a caller omits them.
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
     * Uses the attachment's type, converted through toLocalMomentMediaType, when one is present.
     * It returns mediaType only when that chain yields null, so a moment with an attachment
     * ignores a conflicting flat mediaType.
     */
    val effectiveMediaType: LocalMomentMediaType
        get() = mediaAttachment?.type?.toLocalMomentMediaType() ?: mediaType

    /**
     * Each effective getter falls back on its own. An attachment with a null localUri still lets a
     * flat mediaUri show through, so the URI and the type can come from different sources.
     */
    val effectiveMediaUri: String?
        get() = mediaAttachment?.localUri ?: mediaUri

    /**
     * Same per-field fallback as effectiveMediaUri: the attachment's thumbnail first, then
     * mediaThumbnailUri.
     */
    val effectiveMediaThumbnailUri: String?
        get() = mediaAttachment?.thumbnailUri ?: mediaThumbnailUri

    /**
     * Null when neither source gives a ratio. The audio sample, for example, sets no
     * mediaAspectRatio and has no attachment, so this returns null.
     */
    val effectiveMediaAspectRatio: Float?
        get() = mediaAttachment?.aspectRatio ?: mediaAspectRatio

    /**
     * Only the attachment or the flat label supplies this value; mediaDurationMillis is never
     * consulted, so a label is not derived from milliseconds here.
     */
    val effectiveDurationLabel: String?
        get() = mediaAttachment?.durationLabel ?: durationLabel
}


/**
 * An empty set, so passing this to shouldShowMoment makes every FriendsOnly moment by another
 * author hidden.
 */
val demoAcceptedFriendIds: Set<String> = emptySet()

/**
 * All entries are lowercase, which matters because isLocalMomentTextSafe lowercases only the text,
 * not these phrases.
 */
private val unsafeMomentPhrases = listOf(
    "weapon",
    "illegal drugs",
    "follow her",
    "exact home address",
    "phone number please"
)

/**
 * createdOrder values are ordering keys, not real times. They fall from 900 to 200 in list
 * order, and sample comments build on the same numbers.
 */
val sampleLocalMoments: List<LocalMoment> = listOf(
    LocalMoment(
        id = "moment-aditi-cafe",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatar = "🎨",
        text = "Tried a new coffee place near Celebration Mall. Quiet seating and good cold coffee.",
        placeName = "Celebration Mall area",
        city = "Udaipur",
        neighborhood = "Bhuwana",
        category = LocalMomentCategory.FoodCafe,
        visibility = MomentVisibility.Public,
        createdAtLabel = "12 min ago",
        createdOrder = 900L,
        likeCount = 12,
        replyCount = 2,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false,
        mediaType = LocalMomentMediaType.Image,
        mediaAspectRatio = 1.25f
    ),
    LocalMoment(
        id = "moment-rohan-ride",
        authorId = "rohan-mehta",
        authorName = "Rohan Mehta",
        authorUsername = "@rohan_rides",
        authorAvatar = "🏍️",
        text = "Sunset ride near Rani Road was perfect today.",
        placeName = "Rani Road",
        city = "Udaipur",
        neighborhood = "Rani Road",
        category = LocalMomentCategory.Sports,
        visibility = MomentVisibility.Public,
        createdAtLabel = "28 min ago",
        createdOrder = 800L,
        likeCount = 18,
        replyCount = 3,
        isLikedByCurrentUser = true,
        isSavedByCurrentUser = false,
        mediaType = LocalMomentMediaType.Video,
        mediaAspectRatio = 1.45f,
        durationLabel = "0:18"
    ),
    LocalMoment(
        id = "moment-zoya-weekend",
        authorId = "zoya-khan",
        authorName = "Zoya Khan",
        authorUsername = "@zoya_travels",
        authorAvatar = "🧳",
        text = "Back in Udaipur for the weekend. Looking for recently opened food places.",
        placeName = "Udaipur",
        city = "Udaipur",
        neighborhood = null,
        category = LocalMomentCategory.Travel,
        visibility = MomentVisibility.FriendsOnly,
        createdAtLabel = "45 min ago",
        createdOrder = 700L,
        likeCount = 9,
        replyCount = 1,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = true,
        mediaType = LocalMomentMediaType.Image,
        mediaAspectRatio = 1.35f
    ),
    LocalMoment(
        id = "moment-arjun-football",
        authorId = "arjun-singh",
        authorName = "Arjun Singh",
        authorUsername = "@arjun_football",
        authorAvatar = "⚽",
        text = "Casual football match near Sector 14 at 6 PM.",
        placeName = "Sector 14 Ground",
        city = "Udaipur",
        neighborhood = "Sector 14",
        category = LocalMomentCategory.Sports,
        visibility = MomentVisibility.Public,
        createdAtLabel = "1 hr ago",
        createdOrder = 600L,
        likeCount = 16,
        replyCount = 4,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false,
        mediaType = LocalMomentMediaType.Video,
        mediaAspectRatio = 1.4f,
        durationLabel = "0:24"
    ),
    LocalMoment(
        id = "moment-aditi-art",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatar = "🎨",
        text = "Small art exhibition happening this weekend near Fatehsagar.",
        placeName = "Fatehsagar",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        category = LocalMomentCategory.Event,
        visibility = MomentVisibility.FriendsOnly,
        createdAtLabel = "2 hrs ago",
        createdOrder = 500L,
        likeCount = 7,
        replyCount = 1,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false,
        mediaType = LocalMomentMediaType.Image,
        mediaAspectRatio = 1.2f
    ),
    LocalMoment(
        id = "moment-demo-cafe",
        authorId = "demo-user",
        authorName = "Kiran Verma",
        authorUsername = "@kiran_local",
        authorAvatar = "🧭",
        text = "Exploring a new local cafe today.",
        placeName = "Sector 5",
        city = "Udaipur",
        neighborhood = "Sector 5",
        category = LocalMomentCategory.PlaceVisit,
        visibility = MomentVisibility.Public,
        createdAtLabel = "Today",
        createdOrder = 400L,
        likeCount = 5,
        replyCount = 0,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false,
        mediaType = LocalMomentMediaType.Image,
        mediaAspectRatio = 1.3f
    ),
    LocalMoment(
        id = "moment-nonfriend-private",
        authorId = "non-friend-demo-user",
        authorName = "Non-friend Demo User",
        authorUsername = "@private_local",
        authorAvatar = "🏠",
        text = "Private update only for friends.",
        placeName = null,
        city = "Udaipur",
        neighborhood = null,
        category = LocalMomentCategory.LocalUpdate,
        visibility = MomentVisibility.FriendsOnly,
        createdAtLabel = "Today",
        createdOrder = 300L,
        likeCount = 2,
        replyCount = 0,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false
    ),
    LocalMoment(
        id = "moment-surajpole-market",
        authorId = "local-community",
        authorName = "Local Community",
        authorUsername = "@justlocalz_city",
        authorAvatar = "JL",
        text = "The street market near Surajpole is active this evening.",
        placeName = "Surajpole",
        city = "Udaipur",
        neighborhood = "Surajpole",
        category = LocalMomentCategory.LocalUpdate,
        visibility = MomentVisibility.Public,
        createdAtLabel = "Today",
        createdOrder = 200L,
        likeCount = 22,
        replyCount = 5,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false,
        mediaType = LocalMomentMediaType.Audio,
        durationLabel = "0:32"
    )
)

/**
 * The when has no else branch, so adding a MediaAttachmentType value means adding a mapping here
 * before the code compiles.
 */
fun MediaAttachmentType.toLocalMomentMediaType(): LocalMomentMediaType {
    return when (this) {
        MediaAttachmentType.Image -> LocalMomentMediaType.Image
        MediaAttachmentType.Video -> LocalMomentMediaType.Video
        MediaAttachmentType.Audio -> LocalMomentMediaType.Audio
    }
}

/**
 * Decides visibility per moment. Callers filter a list with it, for example sampleLocalMoments
 * with currentUserId "demo-user" and demoAcceptedFriendIds.
 */
fun shouldShowMoment(
    moment: LocalMoment,
    currentUserId: String,
    acceptedFriendIds: Set<String>
): Boolean {
    // Three checks joined by OR, and any one of them is enough. With the empty friend set,
    // "moment-demo-cafe" passes on authorship. "moment-nonfriend-private" (FriendsOnly, author not
    // a friend) fails all three. A friend's moment passes whatever its visibility, because the
    // friend check ignores the visibility value.
    return moment.authorId == currentUserId ||
        moment.visibility == MomentVisibility.Public ||
        moment.authorId in acceptedFriendIds
}

/**
 * Returns true for empty text and when no listed phrase appears; it returns false as soon as one
 * does.
 */
fun isLocalMomentTextSafe(text: String): Boolean {
    // Lowercasing makes the match case-insensitive. "Need a WEAPON" becomes "need a weapon", which
    // contains "weapon", so the result is false.
    val normalized = text.lowercase()
    // Plain substring matching with no word boundaries, so a listed phrase inside a longer word
    // also rejects the text. Spacing or punctuation that differs from a listed phrase avoids the
    // match.
    return unsafeMomentPhrases.none { unsafePhrase ->
        normalized.contains(unsafePhrase)
    }
}
