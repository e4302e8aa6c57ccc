/*
 * Maps a business profile onto the UserProfile type. Blank name, handle and avatar values get
 * fallbacks, category and services become interests, and the category also becomes a role tag.
 */
package com.drarara.app.model

fun BusinessProfile.toSharedAppUserProfile(): UserProfile {
    val normalizedBusinessName = businessName.trim().ifBlank { "Local Business" }
    val businessCity = city.trim()
    val businessNeighborhood = neighborhood.trim()
    val businessCategory = category.trim()
    // The category goes first so that it survives the cap of 12 even when there are many services;
    // entries are trimmed before duplicates are removed.
    val searchServices = (listOf(businessCategory) + services)
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
        .take(12)

    return UserProfile(
        userId = ownerAccountId,
        fullName = normalizedBusinessName,
        username = businessHandle.trim().ifBlank { "business@local_business" },
        bio = description.trim(),
        avatarType = avatarType,
        avatarValue = avatarValue.trim()
            .ifBlank {
                // Falls back to up to two uppercase initials from the name, so "blue fig cafe"
                // gives "BF" and the "Local Business" default gives "LB".
                normalizedBusinessName
                    .split(Regex("\\s+"))
                    .mapNotNull { it.firstOrNull()?.toString() }
                    .take(2)
                    .joinToString("")
                    .uppercase()
                    .ifBlank { "B" }
            },
        currentCity = businessCity,
        neighborhood = businessNeighborhood,
        hometown = businessCity,
        interests = searchServices,
        citiesKnown = listOfNotNull(businessCity.takeIf { it.isNotBlank() }),
        roleTags = listOf("Local Business", businessCategory)
            .filter { it.isNotBlank() }
            .distinct(),
        profilePrivacy = "Public",
        allowConnectRequests = allowCustomerMessages,
        showNeighborhood = true,
        showActivity = true,
        discoveryRadiusMode = discoveryRadiusMode,
        discoveryRadiusMeters = discoveryRadiusMeters
    )
}
