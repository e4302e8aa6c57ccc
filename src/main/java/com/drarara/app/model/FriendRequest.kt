/*
 * Holds one friend request between two uids with a status, plus each side's display name, username
 * and avatar; targetProfileVisibility defaults to "public".
 */
package com.drarara.app.model

data class FriendRequest(
    val requestId: String,
    val fromUid: String,
    val toUid: String,
    val fromDisplayName: String,
    val fromUsername: String,
    val fromAvatar: String,
    val toDisplayName: String,
    val toUsername: String,
    val toAvatar: String,
    val targetProfileVisibility: String = "public",
    val status: FriendRequestStatus,
    val createdAt: Long,
    val updatedAt: Long,
)
