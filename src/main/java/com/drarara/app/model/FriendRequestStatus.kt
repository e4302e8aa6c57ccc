/*
 * Maps friend request states to their stored strings; fromFirestore returns null for a null or
 * unmatched value.
 */
package com.drarara.app.model

enum class FriendRequestStatus(val firestoreValue: String) {
    Pending("pending"),
    Accepted("accepted"),
    Rejected("rejected"),
    Cancelled("cancelled");

    companion object {
        fun fromFirestore(value: String?): FriendRequestStatus? =
            entries.firstOrNull { it.firestoreValue == value }
    }
}
