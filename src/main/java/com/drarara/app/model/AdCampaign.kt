/*
 * Holds one business's ad campaign: content, targeting by city, neighborhood, tags and radius,
 * rupee price, status, impression and click counts, and millisecond timestamps, with start and end
 * defaulting to 0.
 */
package com.drarara.app.model

data class AdCampaign(
    val campaignId: String,
    val businessUid: String,
    val businessName: String,
    val businessHandle: String,
    val title: String,
    val caption: String,
    val imagePlaceholder: String,
    val targetCity: String,
    val targetNeighborhood: String,
    val targetTags: List<String>,
    val radiusMeters: Int,
    val priceInRupees: Int,
    val status: AdCampaignStatus,
    val impressions: Long,
    val clicks: Long,
    val startDateMillis: Long = 0,
    val endDateMillis: Long = 0,
    val createdAtMillis: Long,
    val updatedAtMillis: Long
)
