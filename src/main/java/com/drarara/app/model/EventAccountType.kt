/*
 * Lists event account types, each with a firestoreValue string and a display label.
 */
package com.drarara.app.model

enum class EventAccountType(
    val firestoreValue: String,
    val label: String,
) {
    User("user", "User"),
    Business("business", "Business");

    companion object {
        /**
         * A null or unmatched value falls back to User instead of failing.
         */
        fun fromFirestore(value: String?): EventAccountType =
            entries.firstOrNull { it.firestoreValue == value } ?: User
    }
}
