/*
 * Holds one post's metrics for its owner: view, watch, open, visit and share counts may be null,
 * while likes, replies and saves default to zero.
 */
package com.drarara.app.model

data class PostInsights(
    val postId: String,
    val ownerUid: String,
    val validViews: Long? = null,
    val totalWatchDurationMillis: Long? = null,
    val completedViews: Long? = null,
    val fullPostOpens: Long? = null,
    val profileVisits: Long? = null,
    val shares: Long? = null,
    val likes: Int = 0,
    val replies: Int = 0,
    val saves: Int = 0
)
