package com.drarara.app.model

/**
 * Empty, so only public moments and the viewer's own moments pass shouldShowMoment.
 */
val demoAcceptedFriendIds: Set<String> = emptySet()

/**
 * Entries must be lowercase with single spaces. Text is lowercased before comparison, so an
 * uppercase entry could never match.
 */
private val unsafeMomentPhrases = listOf(
    "weapon",
    "illegal drugs",
    "follow her",
    "exact home address",
    "phone number please"
)

/**
 * createdAtEpochMs values are ordering keys, not real times. They fall from 900 to 200 in list
 * order, and sample comments build on the same numbers.
 */
val sampleLocalMoments: List<LocalMoment> = listOf(
    LocalMoment(
        id = "moment-aditi-cafe",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatarText = "🎨",
        text = "Tried a new coffee place near Celebration Mall. Quiet seating and good cold coffee.",
        placeName = "Celebration Mall area",
        city = "Udaipur",
        neighborhood = "Bhuwana",
        category = LocalMomentCategory.FoodCafe,
        visibility = MomentVisibility.Public,
        createdAtText = "12 min ago",
        createdAtEpochMs = 900L,
        likeCount = 12,
        commentCount = 2,
        isLiked = false,
        isPinned = false,
        mediaType = LocalMomentMediaType.Image,
        selectedAspectRatio = 1.25f
    ),
    LocalMoment(
        id = "moment-rohan-ride",
        authorId = "rohan-mehta",
        authorName = "Rohan Mehta",
        authorUsername = "@rohan_rides",
        authorAvatarText = "🏍️",
        text = "Sunset ride near Rani Road was perfect today.",
        placeName = "Rani Road",
        city = "Udaipur",
        neighborhood = "Rani Road",
        category = LocalMomentCategory.Sports,
        visibility = MomentVisibility.Public,
        createdAtText = "28 min ago",
        createdAtEpochMs = 800L,
        likeCount = 18,
        commentCount = 3,
        isLiked = true,
        isPinned = false,
        mediaType = LocalMomentMediaType.Video,
        selectedAspectRatio = 1.45f,
        durationText = "0:18"
    ),
    LocalMoment(
        id = "moment-zoya-weekend",
        authorId = "zoya-khan",
        authorName = "Zoya Khan",
        authorUsername = "@zoya_travels",
        authorAvatarText = "🧳",
        text = "Back in Udaipur for the weekend. Looking for recently opened food places.",
        placeName = "Udaipur",
        city = "Udaipur",
        neighborhood = null,
        category = LocalMomentCategory.Travel,
        visibility = MomentVisibility.FriendsOnly,
        createdAtText = "45 min ago",
        createdAtEpochMs = 700L,
        likeCount = 9,
        commentCount = 1,
        isLiked = false,
        isPinned = true,
        mediaType = LocalMomentMediaType.Image,
        selectedAspectRatio = 1.35f
    ),
    LocalMoment(
        id = "moment-arjun-football",
        authorId = "arjun-singh",
        authorName = "Arjun Singh",
        authorUsername = "@arjun_football",
        authorAvatarText = "⚽",
        text = "Casual football match near Sector 14 at 6 PM.",
        placeName = "Sector 14 Ground",
        city = "Udaipur",
        neighborhood = "Sector 14",
        category = LocalMomentCategory.Sports,
        visibility = MomentVisibility.Public,
        createdAtText = "1 hr ago",
        createdAtEpochMs = 600L,
        likeCount = 16,
        commentCount = 4,
        isLiked = false,
        isPinned = false,
        mediaType = LocalMomentMediaType.Video,
        selectedAspectRatio = 1.4f,
        durationText = "0:24"
    ),
    LocalMoment(
        id = "moment-aditi-art",
        authorId = "aditi-sharma",
        authorName = "Aditi Sharma",
        authorUsername = "@aditi_local",
        authorAvatarText = "🎨",
        text = "Small art exhibition happening this weekend near Fatehsagar.",
        placeName = "Fatehsagar",
        city = "Udaipur",
        neighborhood = "Fatehsagar",
        category = LocalMomentCategory.Event,
        visibility = MomentVisibility.FriendsOnly,
        createdAtText = "2 hrs ago",
        createdAtEpochMs = 500L,
        likeCount = 7,
        commentCount = 1,
        isLiked = false,
        isPinned = false,
        mediaType = LocalMomentMediaType.Image,
        selectedAspectRatio = 1.2f
    ),
    LocalMoment(
        id = "moment-demo-cafe",
        authorId = "demo-user",
        authorName = "Kiran Verma",
        authorUsername = "@kiran_local",
        authorAvatarText = "🧭",
        text = "Exploring a new local cafe today.",
        placeName = "Sector 5",
        city = "Udaipur",
        neighborhood = "Sector 5",
        category = LocalMomentCategory.PlaceVisit,
        visibility = MomentVisibility.Public,
        createdAtText = "Today",
        createdAtEpochMs = 400L,
        likeCount = 5,
        commentCount = 0,
        isLiked = false,
        isPinned = false,
        mediaType = LocalMomentMediaType.Image,
        selectedAspectRatio = 1.3f
    ),
    LocalMoment(
        id = "moment-nonfriend-private",
        authorId = "non-friend-demo-user",
        authorName = "Non-friend Demo User",
        authorUsername = "@private_local",
        authorAvatarText = "🏠",
        text = "Private update only for friends.",
        placeName = null,
        city = "Udaipur",
        neighborhood = null,
        category = LocalMomentCategory.LocalUpdate,
        visibility = MomentVisibility.FriendsOnly,
        createdAtText = "Today",
        createdAtEpochMs = 300L,
        likeCount = 2,
        commentCount = 0,
        isLiked = false,
        isPinned = false
    ),
    LocalMoment(
        id = "moment-surajpole-market",
        authorId = "local-community",
        authorName = "Local Community",
        authorUsername = "@justlocalz_city",
        authorAvatarText = "JL",
        text = "The street market near Surajpole is active this evening.",
        placeName = "Surajpole",
        city = "Udaipur",
        neighborhood = "Surajpole",
        category = LocalMomentCategory.LocalUpdate,
        visibility = MomentVisibility.Public,
        createdAtText = "Today",
        createdAtEpochMs = 200L,
        likeCount = 22,
        commentCount = 5,
        isLiked = false,
        isPinned = false,
        mediaType = LocalMomentMediaType.Audio,
        durationText = "0:32"
    )
)

/**
 * The when has no else branch, so adding a MediaAttachmentType constant stops compilation until it
 * is mapped here. This mapping never returns None.
 */
fun MediaAttachmentType.toLocalMomentMediaType(): LocalMomentMediaType {
    return when (this) {
        MediaAttachmentType.Image -> LocalMomentMediaType.Image
        MediaAttachmentType.Video -> LocalMomentMediaType.Video
        MediaAttachmentType.Audio -> LocalMomentMediaType.Audio
    }
}

fun shouldShowMoment(
    moment: LocalMoment,
    currentUserId: String,
    acceptedFriendIds: Set<String>
): Boolean {
    // Own moments are always shown and public ones to everyone. Other moments appear only when
    // their author is an accepted friend. With an empty friend set, the FriendsOnly moments of
    // moment-zoya-weekend, moment-aditi-art and moment-nonfriend-private are hidden from others.
    return moment.authorId == currentUserId ||
        moment.visibility == MomentVisibility.Public ||
        moment.authorId in acceptedFriendIds
}

fun isLocalMomentTextSafe(text: String): Boolean {
    // String.lowercase() uses the root locale, so results do not change with device language.
    val normalized = text.lowercase()
    // This is plain substring matching on lowercased text, so "weapons" also matches "weapon".
    // Comments are normalized before this runs, so "follow    her" still matches.
    return unsafeMomentPhrases.none { unsafePhrase ->
        normalized.contains(unsafePhrase)
    }
}
