/*
 * Pure helpers for friendship features: they map a profile and friendship status to a UI action or
 * a discoverability flag, and build stable string IDs so both users derive the same ID.
 */
package com.drarara.app.model

fun peopleProfileAction(
    profile: FriendPublicProfile,
    currentUid: String,
    status: FriendshipStatus
): PeopleProfileAction = when {
    // Branch order matters because the first match wins: your own profile beats any status, and
    // Blocked is checked before the profile's request settings.
    profile.uid == currentUid -> PeopleProfileAction.ViewProfile
    status == FriendshipStatus.Friends -> PeopleProfileAction.Message
    status == FriendshipStatus.RequestedByMe -> PeopleProfileAction.Requested
    status == FriendshipStatus.RequestedToMe -> PeopleProfileAction.Respond
    status == FriendshipStatus.Blocked -> PeopleProfileAction.None
    !profile.allowFriendRequests -> PeopleProfileAction.NotAccepting
    profile.isPrivate -> PeopleProfileAction.Request
    else -> PeopleProfileAction.AddFriend
}

fun canDiscoverProfile(
    profile: FriendPublicProfile,
    currentUid: String,
    status: FriendshipStatus = FriendshipStatus.None
): Boolean = when {
    profile.uid == currentUid -> true
    status == FriendshipStatus.Friends -> true
    !profile.isSearchable -> false
    // A private, searchable profile is discoverable by strangers only when it accepts friend
    // requests.
    profile.isPrivate -> profile.allowFriendRequests
    else -> true
}

fun deterministicFriendRequestId(fromUid: String, toUid: String): String =
    "${fromUid}_$toUid"

const val FRIENDSHIP_SYSTEM_MESSAGE = "You are now friends. Say Hii 👋"

/**
 * Sorting makes this ID order-independent: ("b","a") and ("a","b") both give "a_b", whereas the
 * request ID keeps direction.
 */
fun deterministicFriendshipPairId(firstUid: String, secondUid: String): String =
    listOf(firstUid, secondUid).sorted().joinToString("_")

fun deterministicFriendshipSystemMessageId(pairId: String): String =
    "${pairId}_friendship_started"

fun deterministicBusinessCustomerConversationId(businessUid: String, customerUid: String): String =
    "business_${businessUid}_customer_$customerUid"

fun systemActionMessage(action: SystemChatAction, senderDisplayName: String): String = when (action) {
    SystemChatAction.GroupDiscussionRequest -> "Group discussion request started."
}
