/*
 * One chat-list row: friend identity, conversation id, latest message, its time and unread count.
 */
package com.drarara.app.model

data class RealFriendChatRow(
    val uid: String,
    val conversationId: String,
    val displayName: String,
    val username: String,
    val avatar: String,
    val lastMessage: String,
    val lastMessageAt: Long,
    val unreadCount: Long
)
