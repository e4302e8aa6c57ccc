/*
 * Participant statuses, each with its Firestore string and a display label.
 */
package com.drarara.app.model

enum class EventParticipantStatus(val firestoreValue: String, val label: String) {
    Joined("joined", "Confirmed"),
    Cancelled("cancelled", "Cancelled");

    companion object {
        /**
         * Null or unmatched strings become Joined.
         */
        fun fromFirestore(value: String?): EventParticipantStatus =
            entries.firstOrNull { it.firestoreValue == value } ?: Joined
    }
}
