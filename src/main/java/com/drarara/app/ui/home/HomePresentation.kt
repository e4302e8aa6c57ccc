/*
 * Decides whether business cards, local moments and need cards fit a filter label, and scores
 * business cards by category and verification. Each matcher joins a card's text fields into one
 * lowercase string and tests keywords against it, sometimes also checking a category first. Any
 * filter label a matcher doesn't know matches every item.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.BusinessCard
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.NeedCard

object HomePresentation {
    /**
     * The matchers compare against these exact strings, so "All" and any label not listed fall to
     * the else branch and match everything.
     */
    val filters = listOf("All", "Cafés", "Events", "Offers", "Clubs")

    /**
     * Offers also passes any business with a non-blank offer, even when its text has no offer
     * keywords.
     */
    fun matchesBusiness(filter: String, card: BusinessCard): Boolean = when (filter) {
        "Cafés" -> card.searchableText().containsAny("cafe", "coffee", "bakery", "food")
        "Offers" -> card.offer.isNotBlank() || card.searchableText().containsAny("offer", "deal", "discount")
        "Events" -> card.searchableText().containsAny("event", "workshop", "music", "open mic")
        "Clubs" -> card.searchableText().containsAny("club", "community", "group")
        else -> true
    }

    /**
     * Cafés passes on category alone, so a PlaceVisit moment matches with no food words in it.
     */
    fun matchesMoment(filter: String, moment: LocalMoment): Boolean = when (filter) {
        "Cafés" -> moment.category in setOf(LocalMomentCategory.FoodCafe, LocalMomentCategory.PlaceVisit) ||
            moment.searchableText().containsAny("cafe", "coffee", "food")
        "Offers" -> moment.searchableText().containsAny("offer", "deal", "discount", "% off")
        "Events" -> moment.category == LocalMomentCategory.Event ||
            moment.searchableText().containsAny("event", "meetup", "workshop")
        "Clubs" -> moment.searchableText().containsAny("club", "group", "community")
        else -> true
    }

    fun matchesNeed(filter: String, card: NeedCard): Boolean = when (filter) {
        "Cafés" -> card.searchableText().containsAny("cafe", "coffee", "food", "restaurant")
        "Offers" -> card.searchableText().containsAny("offer", "deal", "discount")
        "Events" -> card.category.equals("Events", ignoreCase = true) ||
            card.searchableText().containsAny("event", "meetup", "workshop")
        "Clubs" -> card.category.equals("Clubs", ignoreCase = true) ||
            card.searchableText().containsAny("club", "group")
        else -> true
    }

    /**
     * Only the first matching category substring counts: "Cafe and Food" scores 80, not 70.
     * Verified adds 15, so scores run from 20 to 95, and a verified café gets 95.
     */
    fun editorialBusinessPriority(card: BusinessCard): Int {
        val categoryScore = when {
            card.category.contains("Cafe", ignoreCase = true) -> 80
            card.category.contains("Food", ignoreCase = true) -> 70
            card.category.contains("Shop", ignoreCase = true) -> 60
            card.category.contains("Event", ignoreCase = true) -> 50
            card.category.contains("Workshop", ignoreCase = true) -> 40
            else -> 20
        }
        val verifiedScore = if (card.isVerified) 15 else 0
        return categoryScore + verifiedScore
    }

    /**
     * Fields are joined with spaces, so a two-word keyword such as "open mic" can also match
     * across the end of one field and the start of the next.
     */
    private fun BusinessCard.searchableText() = listOf(
        businessName,
        category,
        title,
        description,
        offer,
        tags.joinToString(" ")
    ).joinToString(" ").lowercase()

    /**
     * Null place or neighborhood becomes an empty string, adding only a stray space to the joined
     * text.
     */
    private fun LocalMoment.searchableText() = listOf(
        category.label,
        text,
        placeName.orEmpty(),
        neighborhood.orEmpty()
    ).joinToString(" ").lowercase()

    private fun NeedCard.searchableText() = listOf(
        category,
        title,
        description,
        tags.joinToString(" ")
    ).joinToString(" ").lowercase()

    /**
     * Substring match, not word match: "group" also matches "groups", and "event" matches
     * "prevent".
     */
    private fun String.containsAny(vararg values: String): Boolean = values.any { contains(it, ignoreCase = true) }
}
