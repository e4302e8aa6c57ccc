/*
 * Holds one notification for a recipient as an immutable value: who acted, what kind it is, its
 * display text, the item it points at, its read state and timestamps.
 */
package com.drarara.app.model

data class UserNotification(
    val notificationId: String,
    val recipientUid: String,
    val actorUid: String = "",
    val actorName: String = "",
    val actorHandle: String = "",
    val actorAvatar: String = "",
    val type: UserNotificationType,
    val title: String,
    val subtitle: String,
    val sourceType: String,
    val sourceId: String,
    val conversationId: String = "",
    val groupId: String = "",
    val clubId: String = "",
    val postId: String = "",
    val businessUid: String = "",
    val status: UserNotificationStatus = UserNotificationStatus.Unread,
    val actionState: String = "",
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L,
    val derived: Boolean = false,
) {
    /**
     * Only Unread counts as unread; Read, Acted and Dismissed all give false.
     */
    val isUnread: Boolean get() = status == UserNotificationStatus.Unread
}
