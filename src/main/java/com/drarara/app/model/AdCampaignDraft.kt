/*
 * Immutable ad campaign inputs: text, image placeholder, city, neighborhood and tag targeting,
 * reach radius, and start and end milliseconds, both 0 by default.
 */
package com.drarara.app.model

data class AdCampaignDraft(
    val title: String,
    val caption: String,
    val imagePlaceholder: String,
    val targetCity: String,
    val targetNeighborhood: String,
    val targetTags: List<String>,
    val radiusMeters: Int,
    val startDateMillis: Long = 0L,
    val endDateMillis: Long = 0L
)
