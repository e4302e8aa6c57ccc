/*
 * Maps invite states to stored strings and back.
 */
package com.drarara.app.model

enum class EventInviteStatus(val firestoreValue: String) {
    Pending("pending"),
    Accepted("accepted"),
    Declined("declined"),
    Cancelled("cancelled");

    companion object {
        fun fromFirestore(value: String?): EventInviteStatus {
            // Null or unrecognized values, such as "expired", fall back to Pending.
            return entries.firstOrNull { it.firestoreValue == value } ?: Pending
        }
    }
}
