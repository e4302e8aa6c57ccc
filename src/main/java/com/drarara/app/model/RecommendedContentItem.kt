/*
 * Holds one recommended entry as immutable values, tied to its source by sourceType and sourceId.
 */
package com.drarara.app.model

/**
 * ownerUid, businessUid, clubId and imageUrl default to null when omitted.
 */
data class RecommendedContentItem(
    val id: String,
    val sourceType: String,
    val sourceId: String,
    val ownerUid: String? = null,
    val businessUid: String? = null,
    val clubId: String? = null,
    val title: String,
    val caption: String,
    val subtitle: String,
    val imageUrl: String? = null,
    val category: String,
    val tags: List<String>,
    val city: String,
    val neighborhood: String,
    val createdAt: Long,
    val score: Int,
    val reasonText: String
)
