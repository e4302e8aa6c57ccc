package com.drarara.app.model

/**
 * createdAtLabel is display text; createdOrder is the numeric value that sorts.
 */
data class LocalMomentComment(
    val id: String,
    val momentId: String,
    val authorId: String,
    val authorName: String,
    val authorUsername: String,
    val authorAvatar: String,
    val text: String,
    val createdAtLabel: String,
    val createdOrder: Long
)
