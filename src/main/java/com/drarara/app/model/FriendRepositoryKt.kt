/*
 * Converts Firestore documents into the app's friend, profile, chat and call models, and builds
 * the maps that are written back. Each DocumentSnapshot reader returns null when the document does
 * not exist or fails its required-field checks, so callers can simply drop bad records. Optional
 * strings become empty, and missing timestamps become 0 through toMillis. resolveCallParticipant
 * and matchesPeopleSearch combine already-parsed records. The Throwable mappers turn failures into
 * user-facing text, chosen per FirestoreFeature.
 */
package com.drarara.app.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

/**
 * Writes the same four keys that toFriendMember reads back, so a member round-trips through this
 * map unchanged.
 */
private fun FriendMember.toFirestoreMap(): Map<String, String> {
    return mapOf(
        "uid" to uid,
        "displayName" to displayName,
        "username" to username,
        "avatar" to avatar
    )
}

/**
 * Builds a system-type message for a call event, linked to the call by callId. The audio keys are
 * written explicitly as null. createdAt is a server-timestamp sentinel that Firestore resolves on
 * write. text must be non-blank, or toChatMessage will drop the stored message.
 */
internal fun callSystemMessageMap(
    messageId: String,
    conversationId: String,
    sender: CallParticipant,
    text: String,
    callId: String
): Map<String, Any?> {
    return mapOf(
        "messageId" to messageId,
        "conversationId" to conversationId,
        "senderUid" to sender.uid,
        "senderDisplayName" to sender.name,
        "senderAvatar" to sender.avatar,
        "text" to text,
        "type" to ChatMessageType.System.firestoreValue,
        "audioUrl" to null,
        "audioDurationMs" to null,
        "callId" to callId,
        "createdAt" to FieldValue.serverTimestamp(),
        "status" to "sent",
        "blockedByFilter" to false
    )
}

internal fun resolveCallParticipant(
    uid: String,
    profile: FriendPublicProfile?,
    conversation: DirectConversation,
    friendship: Friendship
): CallParticipant? {
    // Picks whichever friendship member has this uid. If the uid belongs to neither member, only
    // the profile and the conversation can supply values.
    val friendRecord = when (uid) {
        friendship.memberA.uid -> friendship.memberA
        friendship.memberB.uid -> friendship.memberB
        else -> null
    }
    // Tries the profile, then the conversation's memberNames, then the friendship record, skipping
    // blank values at each step. For example, a profile name "" with memberNames[uid] = "Ana"
    // gives "Ana". If every source is blank or absent, the whole function returns null.
    val name = profile?.displayName?.takeIf { it.isNotBlank() }
        ?: conversation.memberNames[uid]?.takeIf { it.isNotBlank() }
        ?: friendRecord?.displayName?.takeIf { it.isNotBlank() }
        ?: return null
    // Uses the same three-step fallback as the name, and the username is just as mandatory: no
    // non-blank value anywhere means no participant.
    val username = profile?.username?.takeIf { it.isNotBlank() }
        ?: conversation.memberUsernames[uid]?.takeIf { it.isNotBlank() }
        ?: friendRecord?.username?.takeIf { it.isNotBlank() }
        ?: return null
    // The avatar never causes a null result. A blank conversation avatar falls through to the
    // friendship record, and the result is the empty string when nothing is set.
    val avatar = profile?.avatar?.takeIf { it.isNotBlank() }
        ?: conversation.memberAvatars[uid].orEmpty().ifBlank { friendRecord?.avatar.orEmpty() }
    return CallParticipant(
        uid = uid,
        name = name,
        username = username,
        avatar = avatar
    )
}

internal fun ListenerRegistration.asFriendSubscription(): FriendSubscription {
    // Exposes only the listener's remove call, so callers can cancel the subscription without
    // holding a Firestore type.
    return FriendSubscription(this::remove)
}

internal fun Any?.asStringList(): List<String> {
    // Anything that is not a List yields an empty list, and non-string elements are dropped. For
    // example, ["a", 3, null] becomes ["a"].
    return (this as? List<*>)?.filterIsInstance<String>().orEmpty()
}

internal fun DocumentSnapshot.friendRequestStatus(): FriendRequestStatus? {
    // Null here means the document is missing, which keeps it distinct from an existing document
    // whose status is parsed.
    return if (exists()) FriendRequestStatus.fromFirestore(getString("status")) else null
}

/**
 * With the default allowMissingIndex = true, profiles that are not searchable are hidden by
 * returning null.
 */
internal fun DocumentSnapshot.toFriendPublicProfile(
    allowMissingIndex: Boolean = true
): FriendPublicProfile? {
    if (!exists()) return null
    // When the flag is absent, a profile is searchable unless profileVisibility is exactly
    // "private". A missing visibility therefore counts as searchable.
    val isSearchable = getBoolean("isSearchable")
        ?: (getString("profileVisibility") != "private")
    if (allowMissingIndex && !isSearchable) return null
    // Visibility is lowercased and accepted only as "public" or "private". For example, "PUBLIC"
    // becomes "public", while "friends" falls back to the value derived from isSearchable.
    val visibility = getString("profileVisibility")
        ?.lowercase()
        ?.takeIf { it in setOf("public", "private") }
        ?: if (isSearchable) "public" else "private"
    // When the flag is absent, only public profiles accept friend requests.
    val allowFriendRequests =
        getBoolean("allowFriendRequests") ?: (visibility == "public")

    val uid = getString("uid").orEmpty()
    val displayName = getString("displayName").orEmpty()
    // The fallbacks step on null only, so an empty "username" field is not replaced by
    // searchableHandle or handleNormalized. The same applies to an empty "avatar" against
    // avatarValue below.
    val username = formatVisibleUsername(
        // A business's entry carries its handle as handleNormalized.
        getString("username") ?: getString("searchableHandle") ?: getString("handleNormalized").orEmpty()
    )
    // A profile lacking uid, display name or a formatted username is dropped even when
    // allowMissingIndex is false.
    if (uid.isBlank() || displayName.isBlank() || username.isBlank()) return null

    // If "interests" is present but is not a list, the result is empty and publicInterests is not
    // consulted. showNeighborhood defaults to true only when a non-blank neighborhood exists, and
    // showActivity defaults to true.
    return FriendPublicProfile(
        uid = uid,
        displayName = displayName,
        username = username,
        avatar = getString("avatar") ?: getString("avatarValue").orEmpty(),
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        accountType = getString("accountType").orEmpty(),
        bio = getString("bioPreview").orEmpty(),
        interests = (get("interests") ?: get("publicInterests"))
            .asStringList(),
        profileVisibility = visibility,
        allowFriendRequests = allowFriendRequests,
        isSearchable = isSearchable,
        showNeighborhood = getBoolean("showNeighborhood") ?: getString("neighborhood").orEmpty().isNotBlank(),
        showActivity = getBoolean("showActivity") ?: true
    )
}

internal fun FriendPublicProfile.matchesPeopleSearch(query: String): Boolean {
    // Each candidate derived from the query is normalized, and blank results are discarded. A
    // query that normalizes to nothing therefore matches no profile.
    val candidates = peopleSearchCandidates(query)
        .map(::normalizeSearchInput)
        .filter { it.isNotBlank() }
    if (candidates.isEmpty()) return false

    // The username is compared on its own, normalized as a username. Display name, username, city,
    // neighborhood and interests are joined into one normalized string, which is used both for
    // substring matches and for token-prefix matches.
    val normalizedUsername = normalizeUsername(username)
    val normalizedSearchable = normalizeSearchInput(
        listOf(displayName, username, city, neighborhood, interests.joinToString(" "))
            .joinToString(" ")
    )
    val tokens = tokenizeForSearch(normalizedSearchable)

    // One candidate passing any of the three tests is enough for a match.
    return candidates.any { candidate ->
        normalizedUsername.startsWith(candidate) ||
            normalizedSearchable.contains(candidate) ||
            tokens.any { it.startsWith(candidate) }
    }
}

internal fun DocumentSnapshot.toFriendRequest(): FriendRequest? {
    if (!exists()) return null
    // An unrecognized status drops the request. The id and uid fields are not validated and may
    // come out as empty strings. targetProfileVisibility defaults to "public".
    val status = FriendRequestStatus.fromFirestore(getString("status")) ?: return null
    return FriendRequest(
        requestId = getString("requestId").orEmpty(),
        fromUid = getString("fromUid").orEmpty(),
        toUid = getString("toUid").orEmpty(),
        fromDisplayName = getString("fromDisplayName").orEmpty(),
        fromUsername = getString("fromUsername").orEmpty(),
        fromAvatar = getString("fromAvatar").orEmpty(),
        toDisplayName = getString("toDisplayName").orEmpty(),
        toUsername = getString("toUsername").orEmpty(),
        toAvatar = getString("toAvatar").orEmpty(),
        targetProfileVisibility = getString("targetProfileVisibility") ?: "public",
        status = status,
        createdAt = getTimestamp("createdAt").toMillis(),
        updatedAt = getTimestamp("updatedAt").toMillis()
    )
}

internal fun DocumentSnapshot.toFriendship(): Friendship? {
    if (!exists()) return null
    // Both members must parse, and memberUids must hold exactly two entries. Whether those uids
    // match memberA and memberB is not checked.
    val memberA = get("memberA").toFriendMember() ?: return null
    val memberB = get("memberB").toFriendMember() ?: return null
    val memberUids = get("memberUids").asStringList()
    if (memberUids.size != 2) return null
    return Friendship(
        pairId = getString("pairId").orEmpty(),
        memberUids = memberUids,
        memberA = memberA,
        memberB = memberB,
        createdAt = getTimestamp("createdAt").toMillis(),
        updatedAt = getTimestamp("updatedAt").toMillis(),
        lastInteractionAt = getTimestamp("lastInteractionAt").toMillis()
    )
}

private fun Any?.toFriendMember(): FriendMember? {
    val map = this as? Map<*, *> ?: return null
    // uid, displayName and username must be strings, though they may be empty. The avatar alone is
    // optional.
    val uid = map["uid"] as? String ?: return null
    val displayName = map["displayName"] as? String ?: return null
    val username = map["username"] as? String ?: return null
    return FriendMember(
        uid = uid,
        displayName = displayName,
        username = username,
        avatar = (map["avatar"] as? String).orEmpty()
    )
}

internal fun DocumentSnapshot.toDirectConversation(): DirectConversation? {
    if (!exists()) return null
    // A known type and at least one member are required. Direct and BusinessCustomer conversations
    // need exactly two members, while other types accept any non-zero count.
    val type = ConversationType.fromFirestore(getString("type")) ?: return null
    val memberUids = get("memberUids").asStringList()
    if (memberUids.isEmpty()) return null
    if (type == ConversationType.Direct && memberUids.size != 2) return null
    if (type == ConversationType.BusinessCustomer && memberUids.size != 2) return null
    // Entries whose key or value is not a string are dropped one by one, instead of rejecting the
    // whole conversation.
    val memberNames = (get("memberNames") as? Map<*, *>)
        ?.mapNotNull { (key, value) -> if (key is String && value is String) key to value else null }
        ?.toMap()
        .orEmpty()
    val memberUsernames = (get("memberUsernames") as? Map<*, *>)
        ?.mapNotNull { (key, value) -> if (key is String && value is String) key to value else null }
        ?.toMap()
        .orEmpty()
    val memberAvatars = (get("memberAvatars") as? Map<*, *>)
        ?.mapNotNull { (key, value) -> if (key is String && value is String) key to value else null }
        ?.toMap()
        .orEmpty()
    // Any numeric count is accepted and converted to Long. For example, a stored 3.0 becomes 3.
    val unreadCounts = (get("unreadCounts") as? Map<*, *>)
        ?.mapNotNull { (key, value) ->
            if (key is String && value is Number) key to value.toLong() else null
        }
        ?.toMap()
        .orEmpty()
    return DirectConversation(
        conversationId = getString("conversationId").orEmpty(),
        type = type,
        memberUids = memberUids,
        memberNames = memberNames,
        memberUsernames = memberUsernames,
        memberAvatars = memberAvatars,
        title = getString("title").orEmpty(),
        avatar = getString("avatar").orEmpty(),
        clubId = getString("clubId").orEmpty(),
        groupId = getString("groupId").orEmpty(),
        businessUid = getString("businessUid").orEmpty(),
        customerUid = getString("customerUid").orEmpty(),
        businessName = getString("businessName").orEmpty(),
        businessHandle = getString("businessHandle").orEmpty(),
        businessAvatar = getString("businessAvatar").orEmpty(),
        customerName = getString("customerName").orEmpty(),
        customerUsername = getString("customerUsername").orEmpty(),
        customerAvatar = getString("customerAvatar").orEmpty(),
        isPrivate = getBoolean("isPrivate") ?: false,
        createdAt = getTimestamp("createdAt").toMillis(),
        updatedAt = getTimestamp("updatedAt").toMillis(),
        lastMessage = getString("lastMessage").orEmpty(),
        lastMessageAt = getTimestamp("lastMessageAt").toMillis(),
        lastSenderUid = getString("lastSenderUid").orEmpty(),
        unreadCounts = unreadCounts,
        sourceFriendshipId = getString("sourceFriendshipId").orEmpty()
    )
}

internal fun DocumentSnapshot.toCallRequest(): CallRequest? {
    if (!exists()) return null
    // Each `?: return null` inside the constructor arguments leaves the whole function, so an
    // unknown type or status yields no request. answeredAt and endedAt stay null when absent.
    // expiresAt falls back to timeoutAt and then to 0.
    val request = CallRequest(
        callId = getString("callId").orEmpty(),
        conversationId = getString("conversationId").orEmpty(),
        type = CallType.fromFirestore(getString("type")) ?: return null,
        status = CallStatus.fromFirestore(getString("status")) ?: return null,
        caller = CallParticipant(
            uid = getString("callerUid").orEmpty(),
            name = getString("callerName").orEmpty(),
            username = getString("callerUsername").orEmpty(),
            avatar = getString("callerAvatar").orEmpty()
        ),
        receiver = CallParticipant(
            uid = getString("receiverUid").orEmpty(),
            name = getString("receiverName").orEmpty(),
            username = getString("receiverUsername").orEmpty(),
            avatar = getString("receiverAvatar").orEmpty()
        ),
        createdAt = getTimestamp("createdAt").toMillis(),
        updatedAt = getTimestamp("updatedAt").toMillis(),
        answeredAt = getTimestamp("answeredAt")?.toMillis(),
        endedAt = getTimestamp("endedAt")?.toMillis(),
        expiresAt = (getTimestamp("expiresAt") ?: getTimestamp("timeoutAt")).toMillis(),
        endedByUid = getString("endedByUid"),
        durationSeconds = getLong("durationSeconds")
    )
    // The checks run after the object is built. They reject missing ids or names, and a call whose
    // caller and receiver share a uid.
    if (request.callId.isBlank() ||
        request.conversationId.isBlank() ||
        request.caller.uid.isBlank() ||
        request.caller.name.isBlank() ||
        request.receiver.uid.isBlank() ||
        request.receiver.name.isBlank() ||
        request.caller.uid == request.receiver.uid
    ) {
        return null
    }
    return request
}

internal fun DocumentSnapshot.toChatMessage(): ChatMessage? {
    if (!exists()) return null
    // A message needs a known type, a messageId, a conversationId and non-blank text. Everything
    // else is optional.
    val type = ChatMessageType.fromFirestore(getString("type")) ?: return null
    val messageId = getString("messageId").orEmpty()
    val conversationId = getString("conversationId").orEmpty()
    val text = getString("text").orEmpty()
    if (messageId.isBlank() || conversationId.isBlank() || text.isBlank()) return null
    // The booking fields read startAt and partySize, separately from the message's own createdAt.
    // Both stay null when absent or, for partySize, when the value is not numeric.
    return ChatMessage(
        messageId = messageId,
        conversationId = conversationId,
        senderUid = getString("senderUid").orEmpty(),
        senderDisplayName = getString("senderDisplayName").orEmpty(),
        senderAvatar = getString("senderAvatar").orEmpty(),
        text = text,
        type = type,
        audioUrl = getString("audioUrl"),
        audioDurationMs = getLong("audioDurationMs"),
        createdAt = getTimestamp("createdAt").toMillis(),
        status = getString("status").orEmpty(),
        blockedByFilter = getBoolean("blockedByFilter") ?: false,
        callId = getString("callId"),
        bookingId = getString("bookingId").orEmpty(),
        businessId = getString("businessId").orEmpty(),
        businessName = getString("businessName").orEmpty(),
        businessAddress = getString("businessAddress").orEmpty(),
        bookingCode = getString("bookingCode").orEmpty(),
        bookingStartAtMillis = getTimestamp("startAt")?.toDate()?.time,
        bookingPartySize = (get("partySize") as? Number)?.toInt(),
        tableLabel = getString("tableLabel").orEmpty(),
        assignOnArrival = getBoolean("assignOnArrival") ?: false
    )
}

/**
 * A missing timestamp maps to 0, so a 0 millis value in these models means the field was absent.
 */
private fun Timestamp?.toMillis(): Long = this?.toDate()?.time ?: 0L

internal fun Throwable.toFriendMessage(feature: FirestoreFeature? = null): String {
    // A FriendOperationException's own message is shown unchanged. Any other exception that is not
    // a FirebaseFirestoreException gets the generic text in the else branch.
    if (this is FriendOperationException) return message.orEmpty()
    val firestoreCode = (this as? FirebaseFirestoreException)?.code
    return when (firestoreCode) {
        // Permission failures get feature-specific wording. A null feature falls back to the plain
        // rules message.
        FirebaseFirestoreException.Code.PERMISSION_DENIED -> when (feature) {
            FirestoreFeature.IncomingFriendRequests,
            FirestoreFeature.OutgoingFriendRequests -> "Could not load friend requests. Access is blocked by Firestore rules."
            FirestoreFeature.Friendships -> "Could not load friends. Access is blocked by Firestore rules."
            FirestoreFeature.DirectConversations -> "Could not load direct chats. Access is blocked by Firestore rules."
            FirestoreFeature.BusinessCustomerConversations -> "Could not load business chats. Access is blocked by Firestore rules."
            FirestoreFeature.ClubConversations -> "Club chat is locked until you join this club."
            FirestoreFeature.ConversationMessages -> "Access is blocked by Firestore rules."
            FirestoreFeature.CallRequests -> "This call request is not allowed. Only accepted friends can call."
            FirestoreFeature.PublicDirectory -> "Search is temporarily unavailable. Please try again."
            null -> "Access is blocked by Firestore rules."
        }
        FirebaseFirestoreException.Code.UNAUTHENTICATED -> "Your session expired. Please log in again."
        // Connectivity failures are worded per feature. The club, message and call features share
        // one chat message.
        FirebaseFirestoreException.Code.UNAVAILABLE -> when (feature) {
            FirestoreFeature.IncomingFriendRequests,
            FirestoreFeature.OutgoingFriendRequests -> "Could not load friend requests. Check your connection and try again."
            FirestoreFeature.Friendships -> "Could not load friends. Check your connection and try again."
            FirestoreFeature.DirectConversations -> "Could not load direct chats. Check your connection and try again."
            FirestoreFeature.BusinessCustomerConversations -> "Could not load business chats. Check your connection and try again."
            FirestoreFeature.ClubConversations,
            FirestoreFeature.ConversationMessages,
            FirestoreFeature.CallRequests -> "Could not load chat. Check your connection and try again."
            FirestoreFeature.PublicDirectory -> "Search could not be refreshed. Check your connection and try again."
            null -> "Could not complete this action. Check your connection and try again."
        }
        else -> "This action could not be completed. Please try again."
    }
}

internal fun Throwable.toSendFriendRequestMessage(): String {
    // Only a FriendOperationException surfaces its own text. Every other failure gets the same
    // retry message.
    if (this is FriendOperationException) return message.orEmpty()
    return "Could not send request. Please try again."
}

internal fun logFirestoreQuery(feature: FirestoreFeature, currentUid: String?) {}

internal fun logFirestoreFailure(feature: FirestoreFeature, error: Throwable) {}

internal fun logPeopleSearchQuery(
    collection: String,
    strategy: String,
    originalQuery: String,
    normalizedQuery: String,
    whereClause: String,
    limit: Int? = null
) {}

internal fun logPeopleSearchFailure(
    collection: String,
    strategy: String,
    originalQuery: String,
    normalizedQuery: String,
    whereClause: String,
    error: Throwable
) {}

internal fun logSafeFirestoreWrite(
    operation: String,
    path: String,
    fieldNames: Collection<String> = emptyList(),
    canIncludeFirestoreCode: Boolean = false,
    error: Throwable? = null
) {}
