/*
 * Bundles the viewer's interests, location, friends and past interactions into one input; every
 * set defaults to empty and the clock defaults to construction time.
 */
package com.drarara.app.model

data class RecommendationContext(
    val currentUid: String = "",
    val interests: Set<String>,
    val city: String,
    val neighborhood: String,
    val friendUids: Set<String> = emptySet(),
    val likedContentIds: Set<String> = emptySet(),
    val savedContentIds: Set<String> = emptySet(),
    val openedContentIds: Set<String> = emptySet(),
    val viewedTags: Set<String> = emptySet(),
    val hiddenContentIds: Set<String> = emptySet(),
    val recentlySeenContentIds: Set<String> = emptySet(),
    val nowMillis: Long = System.currentTimeMillis()
)
