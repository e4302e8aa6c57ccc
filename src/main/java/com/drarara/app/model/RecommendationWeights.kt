/*
 * Holds constant ranking weights for recommendation scoring: the eight non-penalty weights add up
 * to exactly 1.00, and three separate penalty constants sit beside them.
 */
package com.drarara.app.model

/** Ranking weights used for recommendation scoring. */
object RecommendationWeights {
    const val SEEN_PENALTY = 0.38
    const val REPEATED_CATEGORY_PENALTY = 0.12
    const val RECENT_CREATOR_PENALTY = 0.18
    const val INTEREST_AFFINITY = 0.25
    const val PREDICTED_WATCH_QUALITY = 0.20
    const val COMPLETION_POTENTIAL = 0.15
    const val LOCALITY = 0.15
    const val ENGAGEMENT_QUALITY = 0.10
    const val FRESHNESS = 0.07
    const val CREATOR_AFFINITY = 0.05
    const val QUALITY_ORIGINALITY = 0.03
}
