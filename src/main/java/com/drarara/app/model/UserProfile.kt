/*
 * Holds one user's profile as an immutable value: identity and display text, avatar choice,
 * location, interest and city lists, and privacy and discovery settings.
 */
package com.drarara.app.model

/**
 * Trailing fields have defaults, so callers may omit them; the radius mode starts as city, while
 * radius and approximate location stay null.
 */
data class UserProfile(
    val userId: String,
    val fullName: String,
    val username: String,
    val bio: String,
    val avatarType: String,
    val avatarValue: String,
    val currentCity: String,
    val neighborhood: String,
    val hometown: String,
    val interests: List<String>,
    val citiesKnown: List<String>,
    val travelHelpCities: List<String> = emptyList(),
    val roleTags: List<String> = emptyList(),
    val profilePrivacy: String,
    val allowConnectRequests: Boolean,
    val showNeighborhood: Boolean,
    val showActivity: Boolean,
    val discoveryRadiusMode: String = "city",
    val discoveryRadiusMeters: Int? = null,
    val lastKnownApproxLatitude: Double? = null,
    val lastKnownApproxLongitude: Double? = null,
    val lastKnownLocationUpdatedAt: Long? = null
)
