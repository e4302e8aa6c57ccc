/*
 * Maps each notification status to its stored string and back.
 */
package com.drarara.app.model

enum class UserNotificationStatus(val firestoreValue: String) {
    Unread(firestoreValue = "unread"),
    Read(firestoreValue = "read"),
    Acted(firestoreValue = "acted"),
    Dismissed(firestoreValue = "dismissed");

    companion object {
        fun fromFirestore(value: String?): UserNotificationStatus {
            // Null or unknown strings fall back to Unread; for example, "archived" gives Unread.
            return entries.firstOrNull { it.firestoreValue == value } ?: Unread
        }
    }
}
