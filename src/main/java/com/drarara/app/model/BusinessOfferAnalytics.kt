/*
 * Holds per-offer interaction counts and derives a score weighting messages 5, saves and direction
 * clicks 4, likes 2 and views 1.
 */
package com.drarara.app.model

/**
 * The optional uniqueViewers count plays no part in the score.
 */
data class BusinessOfferAnalytics(
    val offerId: String,
    val title: String,
    val status: String,
    val views: Int,
    val uniqueViewers: Int? = null,
    val likes: Int,
    val saves: Int,
    val directionClicks: Int,
    val messagesStarted: Int
) {
    /** Weighted sum of the offer's interactions. */
    val engagementScore: Int
        get() = saves * 4 + directionClicks * 4 + messagesStarted * 5 + likes * 2 + views
}
