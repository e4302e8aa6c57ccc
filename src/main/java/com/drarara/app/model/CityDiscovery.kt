/*
 * Filters, ranks and labels business cards for a city discovery screen. filterCityDiscoveryCards
 * combines one of the chip names in cityDiscoveryFilters with a free-text search over a lowercase
 * text blob built from each card's fields. sectionCards picks and orders cards for each
 * CityDiscoverySection using private locality, interest and freshness scores. cityDiscoveryReason
 * turns the same signals into a short explanation string. No function keeps state; each returns a
 * new list or string.
 */
package com.drarara.app.model

import java.util.Locale

val cityDiscoveryFilters = listOf(
    "All",
    "New Places",
    "Offers",
    "Events",
    "Cafes",
    "Food",
    "Workshops",
    "Gyms",
    "Shops",
    "Salons",
    "Services"
)

fun filterCityDiscoveryCards(
    cards: List<BusinessCard>,
    filter: String,
    query: String
): List<BusinessCard> {
    // Lowercasing with Locale.ROOT, like the blob, keeps matching case-insensitive and independent
    // of the device locale.
    val normalizedQuery = query.trim().lowercase(Locale.ROOT)
    return cards.filter { card ->
        val matchesFilter = when (filter) {
            "All" -> true
            "New Places" -> card.category in setOf("Cafe", "Shop", "Salon", "", "Food", "Restaurant", "Local Service")
            "Offers" -> card.offer.isNotBlank()
            "Events" -> card.category == "Event" || card.category == "Workshop"
            "Cafes" -> card.category == "Cafe"
            "Food" -> card.category == "Food" || card.category == "Restaurant"
            "Workshops" -> card.category == "Workshop"
            "Gyms" -> card.category == ""
            "Shops" -> card.category == "Shop"
            "Salons" -> card.category == "Salon"
            "Services" -> card.category == "Local Service"
            else -> true
        }
        // Splitting on single spaces leaves empty pieces where spaces repeat; dropping blanks
        // removes them.
        val queryTokens = normalizedQuery.split(" ").filter { it.isNotBlank() }
        val blob = card.cityDiscoverySearchBlob()
        // A card matches on a blank query, on the whole phrase, or when every token appears
        // anywhere in any order, so "art latte" matches a blob containing "latte art class".
        val matchesSearch = normalizedQuery.isBlank() ||
            blob.contains(normalizedQuery) ||
            queryTokens.all { token -> blob.contains(token) }
        matchesFilter && matchesSearch
    }
}

fun sectionCards(
    cards: List<BusinessCard>,
    section: CityDiscoverySection,
    userProfile: UserProfile,
    interestedBusinessCardIds: Set<String>
): List<BusinessCard> {
    return when (section) {
        // Verified cards come first, ties are broken by locality score, and only the top five are
        // kept.
        CityDiscoverySection.FeaturedNearYou -> cards
            .sortedWith(compareByDescending<BusinessCard> { it.isVerified }.thenByDescending { localityScore(it, userProfile) })
            .take(5)
        CityDiscoverySection.CrazyOffers -> cards
            .filter { it.offer.isNotBlank() }
            .sortedByDescending { it.interestedCount }
        CityDiscoverySection.NewPlaces -> cards
            .filter { it.category in setOf("Cafe", "Shop", "Salon", "", "Food", "Local Service") }
            .sortedByDescending { it.createdAtLabel.contains("Today", true) }
        CityDiscoverySection.WeekendEvents -> cards
            .filter { it.category in setOf("Event", "Workshop") || it.createdAtLabel.contains("", true) }
        // Score is locality plus interest, minus 20 when the card id is in
        // interestedBusinessCardIds; a same-city card (20) with one matching interest token (10)
        // that is already marked interested scores 10.
        CityDiscoverySection.Recommended -> cards
            .sortedByDescending { card ->
                localityScore(card, userProfile) +
                    interestScore(card, userProfile) +
                    if (interestedBusinessCardIds.contains(card.id)) -20 else 0
            }
        CityDiscoverySection.RecentlyAdded -> cards.sortedByDescending { freshnessScore(it) }
    }
}

fun cityDiscoveryReason(card: BusinessCard, userProfile: UserProfile): String {
    // Branches are checked in order and the first match wins, so a card in the user's neighborhood
    // gets that reason even when it also matches interests.
    return when {
        card.neighborhood.equals(userProfile.neighborhood, ignoreCase = true) -> "New near ${userProfile.neighborhood}"
        interestScore(card, userProfile) > 0 -> "Matches your ${matchingInterestLabel(card, userProfile)} interest"
        card.offer.isNotBlank() && card.createdAtLabel.contains("Today", true) -> "Offer ending soon"
        card.createdAtLabel.contains("Today", true) -> "Recently opened"
        card.city.equals(userProfile.currentCity, ignoreCase = true) -> "Popular in ${userProfile.currentCity}"
        else -> "Local discovery"
    }
}

fun BusinessCard.derivedBusinessHandle(): String {
    // The handle is built from the lowercased name with "&" spelled out as "and", falling back to
    // the id when that result is blank.
    val slug = businessName
        .lowercase(Locale.ROOT)
        .replace("&", "and")
        .replace(Regex(""), "_")
        .trim(*charArrayOf())
        .ifBlank { id.lowercase(Locale.ROOT).replace(Regex(""), "_").trim(*charArrayOf()) }
    return "business@$slug"
}

fun BusinessCard.visualEmoji(): String {
    return when (category) {
        "Cafe" -> ""
        "Shop" -> ""
        "Salon" -> ""
        "Gym" -> ""
        "Food" -> ""
        "Restaurant" -> ""
        "Event" -> ""
        "Workshop" -> ""
        "Coaching" -> ""
        "Local Service" -> ""
        else -> ""
    }
}

fun BusinessCard.discoveryCategoryLabel(): String {
    // Categories not listed are returned unchanged as their own label.
    return when (category) {
        "Cafe" -> "New Places"
        "Event" -> "Events"
        "Workshop" -> "Workshop"
        "Salon" -> "Style"
        "Shop" -> "Shopping"
        "Gym" -> "Fitness"
        "Local Service" -> "Services"
        else -> category
    }
}

private fun BusinessCard.cityDiscoverySearchBlob(): String {
    // Fields are joined with spaces, so a multi-word query can match across field boundaries.
    return listOf(businessName, derivedBusinessHandle(), category, title, description, offer, city, neighborhood, address, createdAtLabel)
        .joinToString(" ")
        .lowercase(Locale.ROOT)
}

private fun localityScore(card: BusinessCard, userProfile: UserProfile): Int {
    // A city match is worth 20 and a neighborhood match 25, so matching both gives 45.
    return (if (card.city.equals(userProfile.currentCity, ignoreCase = true)) 20 else 0) +
        (if (card.neighborhood.equals(userProfile.neighborhood, ignoreCase = true)) 25 else 0)
}

private fun interestScore(card: BusinessCard, userProfile: UserProfile): Int {
    val blob = card.cityDiscoverySearchBlob()
    // Each interest is split on spaces, hyphens and underscores, keeping pieces of three or more
    // characters; each piece found in the blob adds 10. For "street-food" on a blob containing
    // only "food", the score is 10. A token repeated across interests counts each time.
    val tokens = userProfile.interests
        .flatMap { interest -> interest.lowercase(Locale.ROOT).split(" ", "-", "_") }
        .filter { it.length > 2 }
    return tokens.count { blob.contains(it) } * 10
}

private fun matchingInterestLabel(card: BusinessCard, userProfile: UserProfile): String {
    // Returns the first interest with a matching token, cleaned and trimmed, or the card's
    // category when none matches or the result is blank.
    return userProfile.interests
        .firstOrNull { interest ->
            interest
                .lowercase(Locale.ROOT)
                .split(" ", "-", "_")
                .any { it.length > 2 && card.cityDiscoverySearchBlob().contains(it) }
        }
        ?.replace(Regex(""), "")
        ?.trim()
        ?.ifBlank { null }
        ?: card.category
}

private fun freshnessScore(card: BusinessCard): Int {
    // "Today" scores 30 and "Yesterday" 20; because branches are checked in order, a label
    // containing both scores 30.
    return when {
        card.createdAtLabel.contains("Today", true) -> 30
        card.createdAtLabel.contains("Yesterday", true) -> 20
        card.createdAtLabel.contains("", true) -> 10
        else -> 0
    }
}
