/*
 * Gathers one user's location, stated interests, topic and creator affinity scores, recent
 * activity, hidden, blocked and friend sets, and optional preferred media type for
 * recommendations.
 */
package com.drarara.app.model

/**
 * Only city and neighborhood must be supplied, and nowMillis is read from the clock once at
 * construction, so copy() keeps that original time unless a new one is passed.
 */
data class UserRecommendationContext(
    val uid: String = "",
    val city: String,
    val neighborhood: String,
    val explicitInterests: Set<String> = emptySet(),
    val topicAffinities: Map<String, Double> = emptyMap(),
    val creatorAffinities: Map<String, Double> = emptyMap(),
    val recentlyViewedIds: Set<String> = emptySet(),
    val recentCreatorIds: List<String> = emptyList(),
    val recentCategories: List<String> = emptyList(),
    val hiddenContentIds: Set<String> = emptySet(),
    val hiddenCreatorIds: Set<String> = emptySet(),
    val blockedCreatorIds: Set<String> = emptySet(),
    val friendUids: Set<String> = emptySet(),
    val preferredMediaType: LocalMomentMediaType? = null,
    val nowMillis: Long = System.currentTimeMillis(),
)
