/*
 * Enumerates search intents, with Mixed beside the single categories.
 */
package com.drarara.app.model

enum class SearchIntent {
    Username,
    Person,
    Place,
    Offer,
    Event,
    Club,
    Post,
    Mixed,
}
