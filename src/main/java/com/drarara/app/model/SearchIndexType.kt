/*
 * Search index kinds, each tied to the lowercase string stored in Firestore.
 */
package com.drarara.app.model

enum class SearchIndexType(val firestoreValue: String) {
    User("user"),
    Business("business"),
    Place("place"),
    Offer("offer"),
    Club("club"),
    Group("group"),
    Event("event"),
    Post("post"),
    Flash("flash"),
    Need("need");

    companion object {
        /**
         * Exact match only, so null, unknown or differently cased strings return null.
         */
        fun fromFirestore(value: String?): SearchIndexType? =
            entries.firstOrNull { it.firestoreValue == value }
    }
}
