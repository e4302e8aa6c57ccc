/*
 * Event access levels, each with a stored string and a display label.
 */
package com.drarara.app.model

enum class LocalEventAccessType(val firestoreValue: String, val label: String) {
    Public("public", "Public"),
    Private("private", "Private");

    companion object {
        /**
         * Null or unmatched values fall back to Public.
         */
        fun fromFirestore(value: String?): LocalEventAccessType =
            entries.firstOrNull { it.firestoreValue == value } ?: Public
    }
}
