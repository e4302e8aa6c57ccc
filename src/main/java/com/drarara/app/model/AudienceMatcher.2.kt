package com.drarara.app.model

/**
 * Surrounding whitespace is ignored and case is compared without regard to locale-specific rules
 * only as far as equals(ignoreCase) does.
 */
fun sameText(left: String, right: String): Boolean {
    return left.trim().equals(right.trim(), ignoreCase = true)
}

/**
 * Each side is expanded with category keywords, so a wanted "cafe" also matches an interest
 * labelled "food" or "business".
 */
fun UserProfile.matchesInterest(value: String): Boolean {
    val wanted = value.cleanLabel().toTokenSet() + value.categoryKeywords()
    val available = interests
        .flatMap { interest -> interest.cleanLabel().toTokenSet() + interest.categoryKeywords() }
        .toSet()
    // Substring matching runs both ways, so "cafe" matches "cafes". Tokens under three letters
    // never exist here, so short fragments cannot match everything.
    return wanted.any(available::contains) ||
        available.any { interest ->
            wanted.any { word -> word.contains(interest) || interest.contains(word) }
        }
}

/**
 * Keys are compared after cleanLabel and lowercasing. An unlisted label adds no keywords.
 */
private fun String.categoryKeywords(): Set<String> = when (cleanLabel().lowercase()) {
    "food", "cafe", "cafes" -> setOf("food", "cafe", "cafes", "business")
    "events" -> setOf("events", "workshop")
    "sports", "sports players", "football", "players" ->
        setOf("sports", "football", "players", "cycling", "badminton")
    "travel", "travel help" -> setOf("travel", "mumbai", "jaipur")
    "clubs", "club" -> setOf("clubs", "club")
    "suggestions", "local suggestions", "local help" -> setOf("suggestions", "local", "help", "food")
    "society", "neighbor", "neighbour" -> setOf("society", "neighbor", "neighbour")
    "city's new", "citys new" -> setOf("food", "cafe", "cafes", "business")
    else -> emptySet()
}

fun String.cleanLabel(): String {
    // Keeps only letters, digits, spaces, apostrophes and hyphens, for example "City's new!"
    // becomes "City's new".
    return replace(Regex("[^A-Za-z0-9 '&-]"), " ")
        .replace("&", " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}

/**
 * Words of two characters or fewer are dropped, so "de" or "&" never match.
 */
private fun String.toTokenSet(): Set<String> = lowercase()
    .split(" ", "-", "'", "&")
    .map(String::trim)
    .filter { word -> word.length > 2 }
    .toSet()
