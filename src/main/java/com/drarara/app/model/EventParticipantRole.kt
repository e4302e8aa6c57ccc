/*
 * Participant roles paired with their stored Firestore strings.
 */
package com.drarara.app.model

enum class EventParticipantRole(val firestoreValue: String) {
    Host("host"),
    Participant("participant");

    companion object {
        /**
         * Null or unmatched strings become Participant.
         */
        fun fromFirestore(value: String?): EventParticipantRole =
            entries.firstOrNull { it.firestoreValue == value } ?: Participant
    }
}
