/*
 * Holds zero-defaulted analytics counters for one business and derives two values from them on
 * every read.
 */
package com.drarara.app.model

/** Aggregated analytics counts for a business. */
data class BusinessAnalyticsKpis(
    val profileViews: Int = 0,
    val likes: Int = 0,
    val saves: Int = 0,
    val messagesStarted: Int = 0,
    val directionClicks: Int = 0,
    val searchAppearances: Int = 0,
    val ratingsAdded: Int = 0,
) {
    /**
     * Saves plus direction clicks, e.g. 3 saves and 2 clicks give 5.
     */
    val intentActions: Int
        get() = saves + directionClicks

    /**
     * False when all seven counters sum to zero, as with the defaults.
     */
    val hasAnyActivity: Boolean
        get() =
            profileViews + likes + saves + messagesStarted + directionClicks + searchAppearances +
                ratingsAdded > 0
}
