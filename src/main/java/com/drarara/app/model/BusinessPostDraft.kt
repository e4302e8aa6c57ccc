/*
 * Immutable data holder for a business post being composed, with its text, place and optional
 * media fields.
 */
package com.drarara.app.model

/**
 * Only category, title, caption, tags, city, neighborhood and location lack defaults, and location
 * may still be null.
 */
data class BusinessPostDraft(
    val postId: String = "",
    val category: String,
    val title: String,
    val caption: String,
    val tags: List<String>,
    val city: String,
    val neighborhood: String,
    val location: PostLocation?,
    val contentAddress: String = "",
    val imagePlaceholder: String = "Category artwork",
    val mediaUrl: String = "",
    val mediaStoragePath: String = "",
    val mediaType: String = "",
    val mediaContentType: String = "",
    val mediaSizeBytes: Long = 0L,
    val mediaDurationMillis: Long? = null
)
