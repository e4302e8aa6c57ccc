/*
 * Maps each chat message kind to the string stored in Firestore.
 */
package com.drarara.app.model

enum class ChatMessageType(val firestoreValue: String) {
    Text("text"),
    Voice("voice"),
    System("system"),
    BookingConfirmation("booking_confirmation"),
    ;

    companion object {
        /**
         * Returns null for a null or unknown value, such as "image".
         */
        fun fromFirestore(value: String?): ChatMessageType? =
            entries.find { it.firestoreValue == value }
    }
}
