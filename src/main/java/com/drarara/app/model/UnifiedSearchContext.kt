/*
 * Caller state for a unified search: who is searching, location, social ties and a timestamp.
 */
package com.drarara.app.model

data class UnifiedSearchContext(
    val currentUid: String,
    val city: String,
    val neighborhood: String,
    val friendUids: Set<String> = emptySet(),
    val pendingFriendUids: Set<String> = emptySet(),
    val nowMillis: Long = System.currentTimeMillis()
)
