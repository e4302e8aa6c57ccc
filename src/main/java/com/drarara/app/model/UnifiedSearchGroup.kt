/*
 * Unified search result categories, each paired with a human-readable label string.
 */
package com.drarara.app.model

enum class UnifiedSearchGroup(val label: String) {
    People("People"),
    ClubsAndGroups("Clubs & Groups"),
    PlacesAndCafes("Places & Cafes"),
    Offers("Offers"),
    Events("Events"),
    PostsAndFlash("Posts / Localz Flash")
}
