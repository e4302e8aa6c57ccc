package com.drarara.app.model

/**
 * Generic interest signal recorded for a piece of content.
 */
data class RecommendationSignal(
    val uid: String = "",
    val contentId: String,
    val contentType: String,
    val creatorUid: String = "",
    val tags: List<String>,
    val action: RecommendationAction,
    val signalValue: Int = action.points,
    val watchDurationMillis: Long? = null,
    val mediaDurationMillis: Long? = null,
    val completionRatio: Double? = null,
    val createdAtMillis: Long = System.currentTimeMillis()
)
