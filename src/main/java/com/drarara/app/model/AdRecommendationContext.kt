package com.drarara.app.model

/**
 * User location, interests and ad history used to rank sponsored campaigns.
 */
data class AdRecommendationContext(
    val city: String,
    val neighborhood: String,
    val interests: Set<String>,
    val viewedTags: Set<String>,
    val recentlySeenCampaignIds: Set<String> = emptySet(),
    val dismissedCampaignIds: Set<String> = emptySet()
)
