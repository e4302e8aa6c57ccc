/*
 * Decides whether a friend request may be sent, returning user-facing error text or null when
 * allowed, and who may read, answer or cancel an existing request.
 */
package com.drarara.app.model

object FriendRelationshipPolicy {
    const val SELF_REQUEST_ERROR = "You cannot send a friend request to yourself."
    const val ALREADY_FRIENDS_ERROR = "You are already friends."
    const val PENDING_REQUEST_ERROR = "A friend request is already pending."
    const val PREVIOUS_REQUEST_ERROR = "A previous friend request already exists."

    fun sendError(
        currentUid: String,
        toUid: String,
        friendshipExists: Boolean,
        ownRequestStatus: FriendRequestStatus?,
        reverseRequestStatus: FriendRequestStatus?
    ): String? {
        // Blank IDs are checked first, so a missing session wins over every later rule.
        if (currentUid.isBlank()) return "Your session expired. Please log in again."
        if (toUid.isBlank()) return "This user could not be found."
        if (currentUid == toUid) return SELF_REQUEST_ERROR
        if (friendshipExists) return ALREADY_FRIENDS_ERROR
        // A pending request in either direction blocks sending, so two opposite requests are never
        // open at once.
        if (ownRequestStatus == FriendRequestStatus.Pending || reverseRequestStatus == FriendRequestStatus.Pending) {
            return PENDING_REQUEST_ERROR
        }
        // Rejected or cancelled requests may be resent, any other non-null status gives the
        // previous-request error, and no earlier request gives null.
        if (canResend(ownRequestStatus)) return null
        return if (ownRequestStatus != null) PREVIOUS_REQUEST_ERROR else null
    }

    fun canResend(status: FriendRequestStatus?): Boolean {
        return status == FriendRequestStatus.Rejected ||
                status == FriendRequestStatus.Cancelled
    }

    fun canReadRequest(currentUid: String, request: FriendRequest): Boolean {
        return currentUid == request.fromUid || currentUid == request.toUid
    }

    /**
     * Only the recipient may answer, and only while the request is still pending.
     */
    fun canAcceptOrReject(currentUid: String, request: FriendRequest): Boolean {
        return currentUid == request.toUid && request.status == FriendRequestStatus.Pending
    }

    fun canCancel(currentUid: String, request: FriendRequest): Boolean {
        return currentUid == request.fromUid && request.status == FriendRequestStatus.Pending
    }
}
