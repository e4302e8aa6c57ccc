/*
 * Lists the categories a local moment can carry, each paired with a human-readable display label.
 */
package com.drarara.app.model

enum class LocalMomentCategory(val label: String) {
    LocalUpdate("Local Update"),
    PlaceVisit("Place Visit"),
    FoodCafe("Food & Cafe"),
    Event("Event"),
    Travel("Travel"),
    Sports("Sports"),
    Recommendation("Recommendation"),
    Neighborhood("Neighborhood"),
    Other("Other")
}
