/*
 * Holds one business post as an immutable value: text, tags, place, optional media and boost
 * details, and times in milliseconds.
 */
package com.drarara.app.model

/**
 * Media and address fields default to empty strings, zero size or null duration, so a text-only
 * post skips them; location and boostCampaignId have no default and must be passed, even as null.
 */
data class BusinessPost(
    val postId: String,
    val businessUid: String,
    val businessName: String,
    val businessHandle: String,
    val category: String,
    val title: String,
    val caption: String,
    val tags: List<String>,
    val city: String,
    val neighborhood: String,
    val location: PostLocation?,
    val contentAddress: String = "",
    val businessPublicAddress: String = "",
    val imagePlaceholder: String,
    val mediaUrl: String = "",
    val mediaStoragePath: String = "",
    val mediaType: String = "",
    val mediaContentType: String = "",
    val mediaSizeBytes: Long = 0L,
    val mediaDurationMillis: Long? = null,
    val isBoosted: Boolean,
    val boostCampaignId: String?,
    val createdAtMillis: Long,
    val updatedAtMillis: Long
)
