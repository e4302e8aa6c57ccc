package com.drarara.app.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue

/**
 * onError defaults to a no-op, so errors are dropped unless a handler is passed in.
 */
interface NotificationRepository {
    fun observeNotifications(
        onUpdate: (List<UserNotification>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun markRead(notification: UserNotification)
    fun markAllRead()
    fun markActed(notification: UserNotification)
    fun dismiss(notification: UserNotification)
}

const val NOTIFICATION_ITEMS = "items"
const val USER_NOTIFICATIONS = "userNotifications"

// Builds a Firestore-safe document id: characters outside [A-Za-z0-9_-] become "_", capped at 220 chars.
internal fun notificationDocumentId(
    type: UserNotificationType,
    sourceId: String,
    actorUid: String
): String {
    // Slashes would otherwise split the id into a nested Firestore path, so "posts/42" becomes
    // "posts_42". Different inputs can map to the same id, for example "a_b" + "c" and "a" +
    // "b_c".
    return listOf(type.firestoreValue, sourceId, actorUid).joinToString("_")
        .replace(Regex("[^A-Za-z0-9_\\-]"), "_")
        .take(220)
}

/**
 * Each string is cut to a fixed length before writing. createdAt and updatedAt share one `now`, so
 * a new document starts with both timestamps equal.
 */
internal fun userNotificationData(
    notificationId: String,
    recipientUid: String,
    type: UserNotificationType,
    title: String,
    subtitle: String,
    sourceType: String,
    sourceId: String,
    actorUid: String = "",
    actorName: String = "",
    actorHandle: String = "",
    actorAvatar: String = "",
    conversationId: String = "",
    groupId: String = "",
    clubId: String = "",
    postId: String = "",
    businessUid: String = "",
    status: UserNotificationStatus = UserNotificationStatus.Unread,
    actionState: String = "",
    now: Any = FieldValue.serverTimestamp()
): Map<String, Any> = mapOf(
    "notificationId" to notificationId,
    "recipientUid" to recipientUid,
    "actorUid" to actorUid,
    "actorName" to actorName.take(100),
    "actorHandle" to actorHandle.take(60),
    "actorAvatar" to actorAvatar.take(500),
    "type" to type.firestoreValue,
    "title" to title.take(140),
    "subtitle" to subtitle.take(300),
    "sourceType" to sourceType.take(60),
    "sourceId" to sourceId.take(220),
    "conversationId" to conversationId.take(300),
    "groupId" to groupId.take(200),
    "clubId" to clubId.take(200),
    "postId" to postId.take(200),
    "businessUid" to businessUid.take(128),
    "status" to status.firestoreValue,
    "actionState" to actionState.take(60),
    "createdAt" to now,
    "updatedAt" to now
)

/**
 * A conversation is listed only if the current user's unread count is above 0, with a missing
 * count read as 0. Someone else must have sent the last message, and that message must not be
 * blank.
 */
internal fun derivedMessageNotifications(
    conversations: List<DirectConversation>,
    currentUid: String
): List<UserNotification> = conversations
    .filter { conversation ->
        (conversation.unreadCounts[currentUid] ?: 0L) > 0L &&
            conversation.lastSenderUid.isNotBlank() &&
            conversation.lastSenderUid != currentUid &&
            conversation.lastMessage.isNotBlank()
    }
    .map { conversation ->
        val actor = conversation.memberNames[conversation.lastSenderUid]
            .orEmpty()
            .ifBlank { conversation.customerName }
            .ifBlank { conversation.businessName }
            .ifBlank { "Someone local" }
        val type = when (conversation.type) {
            ConversationType.Direct -> UserNotificationType.DirectMessage
            ConversationType.Group -> UserNotificationType.GroupMessage
            ConversationType.Club -> UserNotificationType.ClubMessage
            ConversationType.Business -> UserNotificationType.BusinessCustomerMessage
            // In the same conversation, the business owner sees a customer message and the
            // customer sees a business reply.
            ConversationType.BusinessCustomer ->
                if (conversation.businessUid == currentUid) {
                    UserNotificationType.BusinessCustomerMessage
                } else {
                    UserNotificationType.BusinessReply
                }
        }
        // The id includes lastMessageAt, so each new message in a conversation gets a new id
        // instead of reusing the previous one.
        UserNotification(
            notificationId = "derived_${conversation.conversationId}_${conversation.lastMessageAt}",
            recipientUid = currentUid,
            actorUid = conversation.lastSenderUid,
            actorName = actor,
            actorHandle = conversation.memberUsernames[conversation.lastSenderUid].orEmpty(),
            actorAvatar = conversation.memberAvatars[conversation.lastSenderUid].orEmpty(),
            type = type,
            title = conversation.notificationTitle(currentUid),
            subtitle = "$actor: ${conversation.lastMessage}",
            sourceType = "conversation",
            sourceId = conversation.conversationId,
            conversationId = conversation.conversationId,
            groupId = conversation.groupId,
            clubId = conversation.clubId,
            businessUid = conversation.businessUid,
            createdAtMillis = conversation.lastMessageAt,
            updatedAtMillis = conversation.updatedAt,
            derived = true
        )
    }

private fun DirectConversation.notificationTitle(currentUid: String): String =
    when (type) {
        ConversationType.Direct -> {
            // Unlike the subtitle actor, this falls back straight to "Someone local" without
            // checking the customer or business names.
            val actor = memberNames[lastSenderUid].orEmpty().ifBlank { "Someone local" }
            "$actor sent you a message"
        }
        ConversationType.Group -> "New message in ${title.ifBlank { "Group" }}"
        ConversationType.Club -> "New community message"
        ConversationType.Business -> "New business message"
        ConversationType.BusinessCustomer -> if (businessUid == currentUid) {
            "New customer message"
        } else {
            "${businessName.ifBlank { "Business" }} replied"
        }
    }

/**
 * Returns null when the stored recipientUid differs from uid. Missing strings become "", and a
 * blank or absent notificationId falls back to the document id.
 */
internal fun DocumentSnapshot.toUserNotification(uid: String): UserNotification? {
    val recipientUid = getString("recipientUid").orEmpty()
    if (recipientUid != uid) return null
    return UserNotification(
        notificationId = getString("notificationId")?.ifBlank { id } ?: id,
        recipientUid = recipientUid,
        actorUid = getString("actorUid").orEmpty(),
        actorName = getString("actorName").orEmpty(),
        actorHandle = getString("actorHandle").orEmpty(),
        actorAvatar = getString("actorAvatar").orEmpty(),
        type = UserNotificationType.fromFirestore(getString("type")),
        title = getString("title").orEmpty(),
        subtitle = getString("subtitle").orEmpty(),
        sourceType = getString("sourceType").orEmpty(),
        sourceId = getString("sourceId").orEmpty(),
        conversationId = getString("conversationId").orEmpty(),
        groupId = getString("groupId").orEmpty(),
        clubId = getString("clubId").orEmpty(),
        postId = getString("postId").orEmpty(),
        businessUid = getString("businessUid").orEmpty(),
        status = UserNotificationStatus.fromFirestore(getString("status")),
        actionState = getString("actionState").orEmpty(),
        createdAtMillis = getTimestamp("createdAt").toMillis(),
        updatedAtMillis = getTimestamp("updatedAt").toMillis()
    )
}

/**
 * A missing or null timestamp gives 0 rather than failing.
 */
private fun Timestamp?.toMillis(): Long = this?.toDate()?.time ?: 0L
