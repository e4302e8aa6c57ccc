/*
 * Scores a business card for a user by adding fixed points for neighborhood, city, interest
 * overlap, freshness label, prior interest and sponsorship, then sorts cards by that score,
 * highest first.
 */
package com.drarara.app.model

object CityBusinessRankingEngine {
    fun score(card: BusinessCard, user: UserProfile, interestedIds: Set<String>): Int {
        var score = 0
        // Ignores case, so "Downtown" matches "downtown".
        if (card.neighborhood.equals(user.neighborhood, ignoreCase = true)) score += 10
        if (card.city.equals(user.currentCity, ignoreCase = true)) score += 6
        val userInterests = user.interests.map { it.lowercase() }.toSet()
        // Tags, category and title each count separately: interest "pizza" against tag "pizza" and
        // title "Pizza Place" adds 3+3=6.
        val businessSignals = (card.tags + card.category + card.title).map { it.lowercase() }
        // Each business signal that overlaps any user interest (substring either way) counts once.
        businessSignals.forEach { signal ->
            if (userInterests.any { interest -> signal.contains(interest) || interest.contains(signal) }) {
                score += 3
            }
        }
        // Only these exact, case-sensitive labels earn the bonus.
        if (card.createdAtLabel in setOf("Today", "Just now", "Recently")) score += 5
        if (card.id in interestedIds) score += 4
        if (card.isSponsored) score += 2
        return score
    }

    /**
     * The sort is stable, so equal scores keep input order.
     */
    fun rank(cards: List<BusinessCard>, user: UserProfile, interestedIds: Set<String>): List<BusinessCard> =
        cards.sortedByDescending { score(it, user, interestedIds) }
}
