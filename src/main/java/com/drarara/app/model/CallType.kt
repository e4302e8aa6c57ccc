/*
 * Maps the single audio call type to its stored string and back, with null when nothing matches.
 */
package com.drarara.app.model

enum class CallType(
    val firestoreValue: String
) {
    Audio("audio");

    companion object {
        fun fromFirestore(value: String?): CallType? = entries.firstOrNull { type ->
            type.firestoreValue == value
        }
    }
}
