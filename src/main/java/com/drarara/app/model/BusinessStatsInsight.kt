/*
 * Groups one business profile's analytics for a period into a single value with an emptiness
 * check.
 */
package com.drarara.app.model

data class BusinessStatsInsight(
    val profile: BusinessProfile,
    val period: BusinessAnalyticsPeriod,
    val label: String,
    val kpis: BusinessAnalyticsKpis,
    val comparisonAvailable: Boolean,
    val discoverySources: List<DiscoverySourceShare>,
    val audience: AudienceInsight,
    val topOffer: BusinessOfferAnalytics?,
    val ratingAvailable: Boolean = false
) {
    /**
     * True only when none of the four sections has anything to show.
     */
    val isEmpty: Boolean
        get() = !kpis.hasAnyActivity &&
            discoverySources.isEmpty() &&
            topOffer == null &&
            !audience.hasEnoughData
}
