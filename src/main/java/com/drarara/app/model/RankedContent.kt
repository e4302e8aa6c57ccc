/*
 * Pairs a candidate with its score breakdown, display reason and exploration flag.
 */
package com.drarara.app.model

data class RankedContent(
    val candidate: CandidateContent,
    val score: RecommendationScoreBreakdown,
    val reasonText: String,
    val isExploration: Boolean = false
)
