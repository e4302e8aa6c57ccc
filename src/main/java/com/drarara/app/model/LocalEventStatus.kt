/*
 * Event lifecycle states, each with a stored string and a display label.
 */
package com.drarara.app.model

enum class LocalEventStatus(val firestoreValue: String, val label: String) {
    Upcoming("upcoming", "Upcoming"),
    Active("active", "Active"),
    Completed("completed", "Completed"),
    Cancelled("cancelled", "Cancelled");

    companion object {
        /**
         * Null or unmatched strings, including ones differing only in case, fall back to Upcoming.
         */
        fun fromFirestore(value: String?): LocalEventStatus =
            entries.firstOrNull { it.firestoreValue == value } ?: Upcoming
    }
}
