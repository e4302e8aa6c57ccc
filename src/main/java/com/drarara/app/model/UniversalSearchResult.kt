/*
 * Represents one hit from a search across six kinds of content: people, places, clubs, events,
 * offers and posts. The sealed base declares the fields every hit carries. Each data subclass adds
 * the fields of its own kind and pins resultType to the matching SearchResultGroup value. Code
 * handling a mixed list of hits can group them by resultType or branch over the subclasses with an
 * exhaustive when expression.
 */
package com.drarara.app.model

/**
 * Being sealed, the six nested classes are the only direct subclasses, so a when over them needs
 * no else branch.
 */
sealed class UniversalSearchResult {
    abstract val id: String
    abstract val title: String
    abstract val subtitle: String
    /**
     * Each subclass sets this in its class body rather than its constructor, so a caller cannot
     * pass it in. It is also left out of the generated equals, hashCode, toString and copy.
     */
    abstract val resultType: SearchResultGroup
    abstract val searchableText: String
    /**
     * Nothing here computes or bounds score; it holds whatever value the code building the result
     * passes in.
     */
    abstract val score: Int
    abstract val matchReason: String

    data class PersonResult(
        override val id: String,
        override val title: String,
        override val subtitle: String,
        override val searchableText: String,
        override val score: Int,
        override val matchReason: String,
        val userId: String,
        val fullName: String,
        val username: String,
        val avatar: String,
        val city: String,
        val neighborhood: String,
        val interests: List<String>,
        val profilePrivacy: String,
        val isFriend: Boolean,
        val mutualInterestCount: Int
    ) : UniversalSearchResult() {
        /**
         * Because the value is fixed in the body, every PersonResult, including one made by copy,
         * stays in the People group.
         */
        override val resultType: SearchResultGroup = SearchResultGroup.People
    }

    /**
     * PlaceResult holds createdOrder as an Int, as OfferResult does.
     */
    data class PlaceResult(
        override val id: String,
        override val title: String,
        override val subtitle: String,
        override val searchableText: String,
        override val score: Int,
        override val matchReason: String,
        val name: String,
        val category: String,
        val city: String,
        val neighborhood: String,
        val addressLabel: String,
        val isVerified: Boolean,
        val latestOffer: String,
        val createdOrder: Int
    ) : UniversalSearchResult() {
        override val resultType: SearchResultGroup = SearchResultGroup.Places
    }

    data class ClubResult(
        override val id: String,
        override val title: String,
        override val subtitle: String,
        override val searchableText: String,
        override val score: Int,
        override val matchReason: String,
        val clubId: String,
        val name: String,
        val category: String,
        val city: String,
        val memberCount: Int,
        val visibility: String,
        val membershipStatus: String
    ) : UniversalSearchResult() {
        override val resultType: SearchResultGroup = SearchResultGroup.Clubs
    }

    data class EventResult(
        override val id: String,
        override val title: String,
        override val subtitle: String,
        override val searchableText: String,
        override val score: Int,
        override val matchReason: String,
        val eventTitle: String,
        val place: String,
        val city: String,
        val neighborhood: String,
        val dateTimeLabel: String,
        val category: String
    ) : UniversalSearchResult() {
        override val resultType: SearchResultGroup = SearchResultGroup.Events
    }

    data class OfferResult(
        override val id: String,
        override val title: String,
        override val subtitle: String,
        override val searchableText: String,
        override val score: Int,
        override val matchReason: String,
        val businessName: String,
        val offerTitle: String,
        val category: String,
        val city: String,
        val neighborhood: String,
        val status: String,
        val createdOrder: Int
    ) : UniversalSearchResult() {
        override val resultType: SearchResultGroup = SearchResultGroup.Offers
    }

    /**
     * PostResult holds createdOrder as a Long, so comparing it with the Int field of PlaceResult
     * or OfferResult needs a conversion first.
     */
    data class PostResult(
        override val id: String,
        override val title: String,
        override val subtitle: String,
        override val searchableText: String,
        override val score: Int,
        override val matchReason: String,
        val sourceId: String,
        val sourceType: String,
        val author: String,
        val category: String,
        val city: String,
        val neighborhood: String,
        val visibility: String,
        val createdOrder: Long
    ) : UniversalSearchResult() {
        override val resultType: SearchResultGroup = SearchResultGroup.Posts
    }
}
