/*
 * Supplies a sample profile, fixed choice lists for avatars, interests and privacy, and helpers
 * that check and tidy profile form input. Validation reports problems as flags rather than
 * throwing, username handling goes through SearchNormalizer, and comma-separated text becomes a
 * list of trimmed entries.
 */
@file:JvmName("UserProfileKt")

package com.drarara.app.model

/**
 * Sets every required field and leaves the discovery and location fields at their defaults.
 */
val defaultUserProfile = UserProfile(
    userId = "demo-user",
    fullName = "Asha Verma",
    username = "@asha_local",
    bio = "Exploring local people, clubs, cafes, travel help, and neighborhood updates.",
    avatarType = "initials",
    avatarValue = "AV",
    currentCity = "Udaipur",
    neighborhood = "Sector 5",
    hometown = "Udaipur",
    interests = listOf(
        "⚽ Football",
        "🧳 Travel",
        "☕ Food",
        "🏠 Clubs",
        "💡 Startups",
        "🗣️ Local Suggestions",
        "🗣️ Suggestions",
        "🛠️ Local Help"
    ),
    citiesKnown = listOf("Udaipur", "Mumbai", "Jaipur"),
    travelHelpCities = listOf("Udaipur", "Mumbai", "Jaipur"),
    roleTags = listOf("Neighbor", "Traveler", "Club member"),
    profilePrivacy = "Public",
    allowConnectRequests = true,
    showNeighborhood = true,
    showActivity = true
)

/**
 * Each pair is a display label and the avatar value stored with it.
 */
val avatarPresetOptions = listOf(
    "Initials" to "AV",
    "🧭 Local Explorer" to "🧭",
    "⚽ Sports" to "⚽",
    "🏍️ Rider" to "🏍️",
    "🎨 Artist" to "🎨",
    "☕ Food/Cafe" to "☕",
    "🧳 Traveler" to "🧳",
    "💼 Business" to "💼",
    "🏠 Neighbor" to "🏠",
    "📚 Student" to "📚"
)

val interestOptions = listOf(
    "⚽ Football",
    "🧳 Travel",
    "☕ Food",
    "🏍️ Bikers",
    "🎨 Art",
    "💼 Business",
    "🏠 Society",
    "🎤 Events",
    "📚 Students",
    "💡 Startups",
    "🛠️ Local Help",
    "🗣️ Suggestions"
)

val profilePrivacyOptions = listOf("Public", "Private")

/**
 * A 120-character bio passes and a 121-character bio sets bioTooLongError; whitespace-only input
 * counts as blank.
 */
fun validateUserProfileDraft(
    fullName: String,
    username: String,
    currentCity: String,
    neighborhood: String,
    bio: String
) = UserProfileValidation(
    fullNameError = fullName.isBlank(),
    usernameError = username.isBlank(),
    currentCityError = currentCity.isBlank(),
    neighborhoodError = neighborhood.isBlank(),
    bioTooLongError = bio.length > 120
)

fun normalizeUsername(username: String): String =
    SearchNormalizer.normalizeUsername(username)

/**
 * Adds @ only when the normalized name is non-blank, so blank input yields an empty string.
 */
fun formatVisibleUsername(username: String): String =
    normalizeUsername(username).takeIf { it.isNotBlank() }?.let { "@$it" }.orEmpty()

/**
 * For example, " a, ,b " becomes [a, b], and empty input gives an empty list.
 */
fun commaSeparatedToList(value: String): List<String> =
    value.split(",")
        .map { it.trim() }
        .filter { it.isNotBlank() }
