/*
 * Holds one in-app notification: its type, title and body, acting user, target id, read flag and
 * creation time.
 */
package com.drarara.app.model

data class AppNotification(
    val notificationId: String,
    val type: AppNotificationType,
    val title: String,
    val body: String,
    val actorUid: String,
    val actorName: String,
    val targetId: String,
    val isRead: Boolean,
    val createdAt: Long,
)
