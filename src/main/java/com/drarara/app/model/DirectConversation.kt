/*
 * Holds one conversation's stored record: its kind, the member uids, per-uid name, username and
 * avatar maps, optional club, group and business-customer fields, a summary of the last message,
 * and per-uid unread counts. DirectMessagePolicy reads only its type and memberUids.
 */
package com.drarara.app.model

/**
 * Fields without defaults must be supplied by every caller. Optional context fields default to
 * empty strings or empty maps.
 */
data class DirectConversation(
    val conversationId: String,
    val type: ConversationType,
    val memberUids: List<String>,
    val memberNames: Map<String, String> = emptyMap(),
    val memberUsernames: Map<String, String> = emptyMap(),
    val memberAvatars: Map<String, String> = emptyMap(),
    val title: String,
    val avatar: String,
    val clubId: String = "",
    val groupId: String = "",
    val businessUid: String = "",
    val customerUid: String = "",
    val businessName: String = "",
    val businessHandle: String = "",
    val businessAvatar: String = "",
    val customerName: String = "",
    val customerUsername: String = "",
    val customerAvatar: String = "",
    val isPrivate: Boolean = false,
    val createdAt: Long,
    val updatedAt: Long,
    val lastMessage: String,
    val lastMessageAt: Long,
    val lastSenderUid: String,
    val unreadCounts: Map<String, Long>,
    val sourceFriendshipId: String
)
