/*
 * Maps each call status to the lowercase string stored in Firestore, and maps it back.
 */
package com.drarara.app.model

enum class CallStatus(val firestoreValue: String) {
    Ringing("ringing"),
    Accepted("accepted"),
    Declined("declined"),
    Missed("missed"),
    Cancelled("cancelled"),
    Ended("ended");

    companion object {
        /**
         * Returns null for a null string or one that matches no status.
         */
        fun fromFirestore(value: String?): CallStatus? = entries.firstOrNull { status ->
            status.firestoreValue == value
        }
    }
}
