package com.drarara.app.model

/** Per-component breakdown of a recommendation score. */
data class RecommendationScoreBreakdown(
    val interest: Double,
    val watch: Double,
    val completion: Double,
    val locality: Double,
    val engagement: Double,
    val freshness: Double,
    val creatorAffinity: Double,
    val originality: Double,
    val penalties: Double,
    val finalScore: Double
)
