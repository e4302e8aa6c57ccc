package com.drarara.app.model

object AudienceMatcher {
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
        // Own posts always show, scored 1000, before the club check, so creators see their
        // club-only posts.
        if (card.creatorId == user.userId) return MatchResult(true, 1000, "Your post")

        val sameCurrentCity = sameText(user.currentCity, card.city)
        val sameNeighborhood =
            sameText(user.neighborhood, card.neighborhood) ||
                card.targetNeighborhood.isNotBlank() &&
                sameText(user.neighborhood, card.targetNeighborhood)
        // Falls back to the card's own city when no target city is set.
        val destinationCity = card.targetCity.ifBlank { card.city }
        val interest =
            user.matchesInterest(card.category) ||
                card.targetInterest.isNotBlank() && user.matchesInterest(card.targetInterest)

        // Gating needs a clubId; a blank one leaves the card open and still earns the 80 club
        // points.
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

        // Adds to the base points, so a neighborhood match on an "Everyone Nearby" card scores 50
        // twice.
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

        // Skipped when the destination is blank, whatever the user lists.
        if (destinationCity.isNotBlank() && user.citiesKnown.any { sameText(it, destinationCity) }) {
            add(35, "You know $destinationCity")
        }
        if (destinationCity.isNotBlank() && user.travelHelpCities.any { sameText(it, destinationCity) }) {
            add(35, "Travel help city: $destinationCity")
        }

        // Example: city (30) plus interest (20) reaches 50 and shows; interest alone (20) does
        // not.
        val show = score >= 50
        return MatchResult(
            shouldShow = show,
            score = score,
            reason = bestReason.ifBlank { if (show) "Relevant local post" else "Not matched" },
        )
    }

    /**
     * Ties keep input order; own posts (1000) lead, and each returned card's matchReason is
     * replaced.
     */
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
