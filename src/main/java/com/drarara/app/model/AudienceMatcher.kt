/*
 * Scores how well a NeedCard fits a UserProfile and ranks cards for a feed. The full
 * calculateMatchScore returns early for the creator's own card and for club-only cards the user
 * neither joined nor created. Otherwise it adds points for neighborhood, city, interest, audience
 * type and known or travel-help destination cities, and it shows the card at 50 points or more.
 * rankedForYouCards scores every card, drops hidden ones, sorts the rest and writes each reason
 * onto a copy. The text helpers compare trimmed text without case and match interests through word
 * tokens and category keyword sets.
 */
package com.drarara.app.model

object AudienceMatcher {
    /**
     * With empty club sets, a "Club Members Only" card that has a clubId is hidden from everyone
     * but its creator.
     */
    fun calculateMatchScore(
        card: NeedCard,
        user: UserProfile,
    ): MatchResult = calculateMatchScore(card, user, emptySet(), emptySet())

    fun calculateMatchScore(
        card: NeedCard,
        user: UserProfile,
        joinedClubIds: Set<String>,
        createdClubIds: Set<String>,
    ): MatchResult {
        // The largest other total is 50+30+20+80+35+35 = 250, so 1000 puts the creator's own cards
        // first.
        if (card.creatorId == user.userId) return MatchResult(true, 1000, "Your post")

        val sameCurrentCity = sameText(user.currentCity, card.city)
        val sameNeighborhood =
            sameText(user.neighborhood, card.neighborhood) ||
                card.targetNeighborhood.isNotBlank() &&
                sameText(user.neighborhood, card.targetNeighborhood)
        // With no targetCity, the destination is the card's own city, so city-wide and known-city
        // checks use card.city.
        val destinationCity = card.targetCity.ifBlank { card.city }
        val interest =
            user.matchesInterest(card.category) ||
                card.targetInterest.isNotBlank() && user.matchesInterest(card.targetInterest)

        // A blank clubId skips this gate, and the branch below still awards 80.
        if (card.audienceType == "Club Members Only" && !card.clubId.isNullOrBlank()) {
            if (card.clubId !in joinedClubIds && card.clubId !in createdClubIds) {
                return MatchResult(false, 0, "Club members only")
            }
        }

        var score = 0
        var bestReason = ""
        var bestPoints = 0
        // Sums points and keeps the reason of the highest single contribution (later ones win ties).
        fun add(points: Int, reason: String) {
            if (points <= 0) return
            score += points
            if (points >= bestPoints) {
                bestPoints = points
                bestReason = reason
            }
        }

        if (sameNeighborhood) add(50, "Near ${card.targetNeighborhood.ifBlank { card.neighborhood }}")
        if (sameCurrentCity) add(30, "City-wide ${card.city}")
        if (interest) add(20, "Matches ${(card.targetInterest.ifBlank { card.category }).cleanLabel()} interest")

        // Only one audience branch applies. Example: the same neighborhood and city with "Everyone
        // Nearby" give 50+30+50 = 130. The later 50 ties the first, so the reason becomes "Near
        // <card.neighborhood>".
        when (card.audienceType) {
            "Everyone Nearby", "Nearby People" -> if (sameNeighborhood || sameCurrentCity) add(50, "Near ${card.neighborhood}")
            "Whole City" -> if (sameText(user.currentCity, destinationCity)) add(40, "City-wide $destinationCity")
            "Destination City Locals" -> if (sameText(user.currentCity, destinationCity)) add(60, "$destinationCity local help")
            "People From My City There" -> {
                if (sameText(user.hometown, card.city) && sameText(user.currentCity, destinationCity)) {
                    add(70, "${card.city} people in $destinationCity")
                }
            }
            "Club Members Only" -> add(80, "Your club")
            "Interest-Based" -> if (interest) add(40, "Matches ${(card.targetInterest.ifBlank { card.category }).cleanLabel()} interest")
            "Society Only" -> if (sameNeighborhood) add(50, "Society near ${card.targetNeighborhood.ifBlank { card.neighborhood }}")
        }

        if (destinationCity.isNotBlank() && user.citiesKnown.any { sameText(it, destinationCity) }) {
            add(35, "You know $destinationCity")
        }
        if (destinationCity.isNotBlank() && user.travelHelpCities.any { sameText(it, destinationCity) }) {
            add(35, "Travel help city: $destinationCity")
        }

        // Example: a city match (30) plus an interest match (20) gives 50 and is shown, but a city
        // match alone (30) is hidden.
        val show = score >= 50
        return MatchResult(
            shouldShow = show,
            score = score,
            reason = bestReason.ifBlank { if (show) "Relevant local post" else "Not matched" },
        )
    }

    fun rankedForYouCards(
        cards: List<NeedCard>,
        user: UserProfile,
        joinedClubIds: Set<String> = emptySet(),
        createdClubIds: Set<String> = emptySet(),
    ): List<NeedCard> = cards
        .mapIndexed { index, card ->
            IndexedMatch(card, calculateMatchScore(card, user, joinedClubIds, createdClubIds), index)
        }
        .filter { it.result.shouldShow }
        .sortedWith(compareByDescending<IndexedMatch> { it.result.score }.thenBy { it.originalIndex })
        .map { it.card.copy(matchReason = it.result.reason) }
}

/**
 * Surrounding whitespace and case are ignored, so two blank values also compare equal.
 */
fun sameText(left: String, right: String): Boolean {
    return left.trim().equals(right.trim(), ignoreCase = true)
}

/**
 * Both sides expand to word tokens plus category keywords, and a match is an exact token or a
 * substring in either direction. Example: the category "Cafes" and the interest "Food" share the
 * keyword "food".
 */
fun UserProfile.matchesInterest(value: String): Boolean {
    val wanted = value.cleanLabel().toTokenSet() + value.categoryKeywords()
    val available = interests
        .flatMap { interest -> interest.cleanLabel().toTokenSet() + interest.categoryKeywords() }
        .toSet()
    return wanted.any(available::contains) ||
        available.any { interest ->
            wanted.any { word -> word.contains(interest) || interest.contains(word) }
        }
}

/**
 * The lookup key is the cleaned, lowercased label, and any unlisted label adds no keywords.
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

/**
 * Example: "Food & Cafes!" turns "!" and "&" into spaces, then collapses and trims the spaces to
 * give "Food Cafes".
 */
fun String.cleanLabel(): String {
    return replace(Regex("[^A-Za-z0-9 '&-]"), " ")
        .replace("&", " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}

/**
 * Words of two characters or fewer are dropped, so "Sports-Players" gives {sports, players}, and
 * short words such as "of" never match.
 */
private fun String.toTokenSet(): Set<String> = lowercase()
    .split(" ", "-", "'", "&")
    .map(String::trim)
    .filter { word -> word.length > 2 }
    .toSet()
