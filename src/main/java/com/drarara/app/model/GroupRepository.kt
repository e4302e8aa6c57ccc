/*
 * Defines the group repository contract and converts between Firestore documents and the app's
 * group, invite and profile models. Reads go through toLocalGroup, toGroupInvite and
 * toGroupPublicProfile, which fill blank fields with fallbacks; the first two return null when
 * required ids are missing. Writes go through toFirestoreMap, toConversationMap and
 * groupSystemMessage, which build plain maps and stamp them with a caller-supplied now value.
 * groupMessage turns any Throwable into user-facing text for the string error callbacks.
 */
package com.drarara.app.model

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

/**
 * Observe methods deliver data through onUpdate and failures as text through onError, which
 * defaults to a no-op; action methods report through onResult.
 */
interface GroupRepository {
    fun currentUserUid(): String?
    fun observeMyGroups(
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeInvites(
        onUpdate: (List<GroupInvite>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observePublicGroups(
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeNeighborhoodGroups(
        city: String,
        neighborhood: String,
        onUpdate: (List<LocalGroup>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    /**
     * onResult defaults to a no-op, so callers may ignore the outcome.
     */
    fun ensureNeighborhoodGroupIfThresholdMet(
        city: String,
        neighborhood: String,
        onResult: (GroupActionResult) -> Unit = {}
    )

    fun createGroup(group: LocalGroup, onResult: (GroupActionResult) -> Unit)
    fun inviteFriend(group: LocalGroup, friendUid: String, onResult: (GroupActionResult) -> Unit)
    fun joinPublicGroup(group: LocalGroup, onResult: (GroupActionResult) -> Unit)
    fun acceptInvite(invite: GroupInvite, onResult: (GroupActionResult) -> Unit)
    fun declineInvite(invite: GroupInvite, onResult: (GroupActionResult) -> Unit)
}

/**
 * Returns null for a missing document or a blank name; every other field falls back to a default
 * instead of failing.
 */
internal fun DocumentSnapshot.toLocalGroup(): LocalGroup? {
    if (!exists()) return null
    // A stored groupId wins; a blank one falls back to the document id.
    val resolvedGroupId = getString("groupId").orEmpty().ifBlank { id }
    val name = getString("name").orEmpty()
    if (resolvedGroupId.isBlank() || name.isBlank()) return null

    val category = getString("category").orEmpty().ifBlank { "General" }
    val createdByUid = getString("createdByUid").orEmpty()
    // privacy and visibility fall back to each other and then to "public", so a document holding
    // only visibility "private" yields private for both. When isSearchable is absent it is true
    // unless privacy equals "private" ignoring case: "Private" gives false, and a missing privacy
    // gives true. memberCount accepts any numeric type, and absent timestamps become 0.
    return LocalGroup(
        groupId = resolvedGroupId,
        name = name,
        description = getString("description").orEmpty(),
        avatar = getString("avatar").orEmpty().ifBlank { getString("imagePlaceholder").orEmpty() },
        category = category,
        city = getString("city").orEmpty(),
        neighborhood = getString("neighborhood").orEmpty(),
        normalizedCity = getString("normalizedCity").orEmpty().ifBlank { normalizeGroupLocation(getString("city").orEmpty()) },
        normalizedNeighborhood = getString("normalizedNeighborhood").orEmpty()
            .ifBlank { normalizeGroupLocation(getString("neighborhood").orEmpty()) },
        privacy = getString("privacy").orEmpty().ifBlank { getString("visibility").orEmpty().ifBlank { "public" } },
        groupType = getString("groupType").orEmpty().ifBlank { "standard" },
        visibility = getString("visibility").orEmpty().ifBlank { getString("privacy").orEmpty().ifBlank { "public" } },
        isSearchable = getBoolean("isSearchable") ?: !getString("privacy").orEmpty().equals("private", ignoreCase = true),
        createdByUid = createdByUid,
        createdByName = getString("createdByName").orEmpty(),
        createdByUsername = getString("createdByUsername").orEmpty(),
        adminUids = getStringListField("adminUids"),
        memberCount = (get("memberCount") as? Number)?.toInt() ?: 0,
        status = getString("status").orEmpty().ifBlank { "active" },
        createdAtMillis = getTimestamp("createdAt").toMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toMillis(),
        lastMessage = getString("lastMessage").orEmpty()
    )
}

/**
 * Returns null if inviteId (after the document-id fallback), groupId, toUid or fromUid is blank;
 * status, groupName and groupPrivacy stay empty strings when absent.
 */
internal fun DocumentSnapshot.toGroupInvite(): GroupInvite? {
    if (!exists()) return null
    val resolvedInviteId = getString("inviteId").orEmpty().ifBlank { id }
    val groupId = getString("groupId").orEmpty()
    val toUid = getString("toUid").orEmpty()
    val fromUid = getString("fromUid").orEmpty()
    if (resolvedInviteId.isBlank() || groupId.isBlank() || toUid.isBlank() || fromUid.isBlank()) return null
    return GroupInvite(
        inviteId = resolvedInviteId,
        groupId = groupId,
        toUid = toUid,
        fromUid = fromUid,
        status = getString("status").orEmpty(),
        groupName = getString("groupName").orEmpty(),
        groupPrivacy = getString("groupPrivacy").orEmpty(),
        createdAtMillis = getTimestamp("createdAt").toMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toMillis()
    )
}

/**
 * Does not check exists(), so it always yields a profile. The display name falls back to the
 * signed-in user's auth name whatever uid is passed, then to "Local member". The avatar falls back
 * to initials of the resolved name, e.g. "Ana Lima" gives "AL".
 */
internal fun DocumentSnapshot.toGroupPublicProfile(uid: String): GroupPublicProfile {
    val rawDisplayName = getString("displayName").orEmpty().ifBlank { FirebaseAuth.getInstance().currentUser?.displayName.orEmpty() }
    val displayName = rawDisplayName.ifBlank { "Local member" }
    val username = getString("username").orEmpty().ifBlank { "@local" }
    val avatar = getString("avatar").orEmpty().ifBlank { displayName.initialsForGroup() }
    return GroupPublicProfile(uid, displayName, username, avatar)
}

/**
 * Caps text lengths on write (name 100, description 500, city 80) and writes now to both createdAt
 * and updatedAt. Neighborhood groups are forced to type "neighborhood_auto", not searchable, with
 * memberCount 0. Other groups get memberCount of at least 1, so 0 becomes 1. adminUids are
 * deduplicated and then capped at 20.
 */
internal fun LocalGroup.toFirestoreMap(now: Any): Map<String, Any?> {
    val trimmedNeighborhood = neighborhood.trim().take(80)
    // Neighborhood takes precedence over private when both flags are set.
    val effectiveVisibility = when {
        isNeighborhood -> "neighborhood"
        isPrivate -> "private"
        else -> "public"
    }
    val effectiveGroupType = if (isNeighborhood) "neighborhood_auto" else groupType.ifBlank { "standard" }
    return mapOf(
        "groupId" to groupId,
        "name" to name.trim().take(100),
        "description" to description.trim().take(500),
        "avatar" to avatar.take(100),
        "category" to category.trim().take(60),
        "city" to city.trim().take(80),
        "neighborhood" to trimmedNeighborhood,
        "normalizedCity" to normalizedCity.ifBlank { normalizeGroupLocation(city) },
        "normalizedNeighborhood" to normalizedNeighborhood.ifBlank { normalizeGroupLocation(neighborhood) },
        "privacy" to when {
            // Uses the same precedence as effectiveVisibility, so privacy and visibility always
            // match on write.
            isNeighborhood -> "neighborhood"
            isPrivate -> "private"
            else -> "public"
        },
        "groupType" to effectiveGroupType,
        "visibility" to effectiveVisibility,
        "isSearchable" to (!isPrivate && !isNeighborhood && isSearchable),
        "createdByUid" to createdByUid,
        "createdByName" to createdByName.trim().take(100),
        "createdByUsername" to createdByUsername.trim().take(50),
        "adminUids" to adminUids.distinct().take(20),
        "memberCount" to if (isNeighborhood) 0 else memberCount.coerceAtLeast(1),
        "status" to status,
        "createdAt" to now,
        "updatedAt" to now,
        "searchKeywords" to groupSearchKeywords(this),
        "searchPrefixes" to searchTerms(listOf(name, category, city, neighborhood, description)).prefixes
    )
}

/**
 * Creates the group's chat with the sender as its only member and zero unread messages. Business,
 * customer and club fields are written as empty strings. The avatar falls back to the group name's
 * initials, and lastMessage reads "<sender name> created this group".
 */
internal fun LocalGroup.toConversationMap(conversationId: String, sender: GroupPublicProfile, now: Any): Map<String, Any?> = mapOf(
    "conversationId" to conversationId,
    "type" to ConversationType.Group.firestoreValue,
    "groupId" to groupId,
    "groupType" to if (isNeighborhood) "neighborhood_auto" else groupType.ifBlank { "standard" },
    "clubId" to "",
    "memberUids" to listOf(sender.uid),
    "memberNames" to mapOf(sender.uid to sender.displayName),
    "memberUsernames" to mapOf(sender.uid to sender.username),
    "memberAvatars" to mapOf(sender.uid to sender.avatar),
    "title" to name,
    "avatar" to avatar.ifBlank { name.initialsForGroup() },
    "isPrivate" to isPrivate,
    "businessUid" to "",
    "customerUid" to "",
    "businessName" to "",
    "businessHandle" to "",
    "businessAvatar" to "",
    "customerName" to "",
    "customerUsername" to "",
    "customerAvatar" to "",
    "createdAt" to now,
    "updatedAt" to now,
    "lastMessage" to "${sender.displayName} created this group",
    "lastMessageAt" to now,
    "lastSenderUid" to "",
    "unreadCounts" to mapOf(sender.uid to 0L),
    "sourceFriendshipId" to ""
)

/**
 * Builds a system-type message with an empty senderUid, null audio fields and status "sent".
 */
internal fun groupSystemMessage(messageId: String, conversationId: String, text: String, now: Any): Map<String, Any?> = mapOf(
    "messageId" to messageId,
    "conversationId" to conversationId,
    "senderUid" to "",
    "senderDisplayName" to "JustLocalz",
    "senderAvatar" to "",
    "text" to text,
    "type" to ChatMessageType.System.firestoreValue,
    "audioUrl" to null,
    "audioDurationMs" to null,
    "createdAt" to now,
    "status" to "sent",
    "blockedByFilter" to false
)

/**
 * Takes the first letter of at most two words, e.g. "  new  york city" gives "NY"; a blank string
 * gives "G".
 */
internal fun String.initialsForGroup(): String = trim()
    .split(Regex("\\s+"))
    .filter { it.isNotBlank() }
    .take(2)
    .joinToString("") { it.first().uppercaseChar().toString() }
    .ifBlank { "G" }

/**
 * A null timestamp maps to 0 rather than throwing.
 */
private fun Timestamp?.toMillis(): Long = this?.toDate()?.time ?: 0L

/**
 * A missing or non-list field gives an empty list, and non-string elements are dropped, e.g. ["a",
 * 3] gives ["a"].
 */
private fun DocumentSnapshot.getStringListField(field: String): List<String> = (get(field) as? List<*>)
    ?.filterIsInstance<String>()
    .orEmpty()

/**
 * Order matters: a GroupOperationException's own message is shown first, but a blank one falls
 * through to the generic text. Only the PERMISSION_DENIED and UNAVAILABLE Firestore codes get
 * specific wording.
 */
internal fun Throwable.groupMessage(): String = when {
    this is GroupOperationException && !message.isNullOrBlank() -> message.orEmpty()
    this is FirebaseFirestoreException && code == FirebaseFirestoreException.Code.PERMISSION_DENIED ->
        "Group access is not available for this build. Check Firestore rules."
    this is FirebaseFirestoreException && code == FirebaseFirestoreException.Code.UNAVAILABLE ->
        "Could not reach the group service. Check your connection and try again."
    else -> "Group information could not be loaded. Please try again."
}

internal fun logGroupFailure(feature: String, error: Throwable) {}
