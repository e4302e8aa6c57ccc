/*
 * Maps account types to stored strings, merges capped gallery URL lists, and matches categories
 * that allow table booking.
 */
package com.drarara.app.model

val AccountType.firestoreValue: String
    get() = if (this == AccountType.Business) "business" else "local"

const val MAX_BUSINESS_GALLERY_IMAGES = 12

/**
 * Existing URLs come first, so 10 existing plus 5 new valid, distinct ones keep only 2 additions.
 */
fun mergeBusinessGalleryUrls(existing: List<String>, additions: List<String>): List<String> =
    (existing + additions)
        .filter(MediaStoragePaths::isRemoteStorageUrl)
        .distinct()
        .take(MAX_BUSINESS_GALLERY_IMAGES)

fun supportsTableBooking(category: String): Boolean {
    // " Event_Space " normalizes to "event space" and matches.
    val normalized = category.trim()
        .lowercase()
        .replace('_', ' ')
        .replace(Regex("\\s+"), " ")
    return normalized in setOf(
        "cafe",
        "restaurant",
        "lounge",
        "club",
        "food",
        "food venue",
        "event",
        "event venue",
        "event space",
    )
}
