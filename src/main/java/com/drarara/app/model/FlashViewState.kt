/*
 * Records one viewed flash with its owner, view time and expiry.
 */
package com.drarara.app.model

data class FlashViewState(
    val flashId: String,
    val ownerUid: String,
    val viewedAtMillis: Long,
    val expiresAtMillis: Long
)
