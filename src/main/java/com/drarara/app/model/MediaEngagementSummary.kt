/*
 * Records one viewing's active time, completion ratio, rewatch count and resulting action.
 */
package com.drarara.app.model

data class MediaEngagementSummary(
    val activeDurationMillis: Long,
    val mediaDurationMillis: Long?,
    val completionRatio: Double?,
    val rewatchCount: Int,
    val action: RecommendationAction
)
