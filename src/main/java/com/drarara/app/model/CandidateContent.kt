/*
 * Wraps a discovery post with visibility and moderation data, defaulting to public, active, no
 * expiry and no flags.
 */
package com.drarara.app.model

data class CandidateContent(
    val post: DiscoveryPost,
    val visibility: String = "public",
    val status: String = "active",
    val expiresAtMillis: Long? = null,
    val isReported: Boolean = false,
    val isRemoved: Boolean = false
)
