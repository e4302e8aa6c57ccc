/*
 * Scores discovery posts for one viewer by adding weighted signals and subtracting penalties. The
 * signals are interest token matches, viewed tags, city and neighborhood, recency, content type,
 * friends and past interactions. rank orders posts by that score. recommend then drops hidden
 * posts and near-duplicates and tags each survivor with its score and a reason label from
 * reasonText, whose checks run in a fixed priority.
 */
package com.drarara.app.model

import java.util.Locale

object InterestRecommendationEngine {
    fun score(post: DiscoveryPost, context: RecommendationContext): Int {
        val tagTokens = post.tags.flatMap { it.recommendationTokens() }.toSet()
        val postTokens = (tagTokens + post.type.label.recommendationTokens()).toSet()
        val interestTokens = context.interests.flatMap { it.recommendationTokens() }.toSet()
        val viewedTokens = context.viewedTags.map { it.lowercase(Locale.ROOT) }.toSet()
        // This is a wider token set than postTokens because it adds title, caption, neighborhood
        // and city, and it is used only for partial interest matches.
        val contentTokens = (post.tags.flatMap { it.recommendationTokens() } + post.type.label.recommendationTokens() + post.title.recommendationTokens() + post.caption.recommendationTokens() + post.neighborhood.recommendationTokens() + post.city.recommendationTokens()).toSet()

        // Each interest token that exactly matches a tag or type token adds 60, so two shared
        // tokens give 120.
        val interestOverlap = interestTokens.intersect(postTokens).size * 60
        // Partial matches only count when there is no exact interest match
        val partialInterestOverlap = interestTokens.count { interest ->
            interest.isNotBlank() && interestOverlap == 0 && contentTokens.any { it.contains(interest) || interest.contains(it) }
        } * 40
        // Viewed tags are only compared with tag tokens, not the type label, and each shared one
        // adds 5.
        val viewedOverlap = tagTokens.intersect(viewedTokens).size * 5
        val sameCity = if (post.city.equals(context.city, ignoreCase = true)) 25 else 0
        val sameNeighborhood = if (post.neighborhood.equals(context.neighborhood, ignoreCase = true)) 15 else 0
        // The age is clamped at zero, so a post timestamped after nowMillis gets age 0 and keeps
        // the recency bonus. The cutoff is strict, so a post exactly seven days old still scores
        // 15.
        val ageMillis = (context.nowMillis - post.createdAtMillis).coerceAtLeast(0L)
        // Posts up to seven days old count as recent
        val recency = if (ageMillis > 7L * 24L * 60L * 60L * 1000L) 0 else 15
        val offerOrBusiness = if (post.type in listOf(DiscoveryContentType.BusinessPost, DiscoveryContentType.Offer, DiscoveryContentType.Club, DiscoveryContentType.Place) || post.isBusinessOffer) 10 else 0
        val friendBoost = if (context.friendUids.contains(post.ownerUid) || post.isFriendPost) 10 else 0
        val savedLiked = if (context.savedContentIds.contains(post.id) || context.likedContentIds.contains(post.id)) 5 else 0
        val openedBoost = if (context.openedContentIds.contains(post.id)) 3 else 0
        // recommend also filters hidden posts out entirely, so this penalty only changes their
        // order in rank.
        val hidePenalty = if (context.hiddenContentIds.contains(post.id)) -100 else 0
        val duplicatePenalty = if (context.recentlySeenContentIds.contains(post.id)) -12 else 0
        // Only the viewer's own posts older than seven days lose 20. A blank currentUid turns this
        // off.
        val overusePenalty = if (context.currentUid.isNotBlank() && post.ownerUid == context.currentUid && recency == 0) -20 else 0
        return interestOverlap + partialInterestOverlap + viewedOverlap + sameCity + sameNeighborhood + recency + offerOrBusiness + friendBoost + savedLiked + openedBoost + hidePenalty + duplicatePenalty + overusePenalty
    }

    /**
     * Highest score comes first, and on equal scores the newer post comes first. score runs inside
     * the comparator, so it is recomputed for each comparison.
     */
    fun rank(posts: List<DiscoveryPost>, context: RecommendationContext): List<DiscoveryPost> =
        posts.sortedWith(compareByDescending<DiscoveryPost> { score(it, context) }.thenByDescending { it.createdAtMillis })

    fun recommend(posts: List<DiscoveryPost>, context: RecommendationContext): List<RecommendedContentItem> {
        // Hidden posts are removed after ranking. distinctBy keeps the first, highest-ranked post
        // for each type, owner and lowercased title, and recommend computes the score again for
        // the output.
        return rank(posts, context)
            .filterNot { it.id in context.hiddenContentIds }
            .distinctBy { listOf(it.type, it.ownerUid, it.title.lowercase(Locale.ROOT)).joinToString(":") }
            .map { post -> post.toRecommendedContentItem(score(post, context), reasonText(post, context)) }
    }

    fun reasonText(post: DiscoveryPost, context: RecommendationContext): String {
        val interestTokens = context.interests.flatMap { it.recommendationTokens() }.toSet()
        // Picks the first tag, in post order, that has any token among the viewer's interest
        // tokens.
        val matchedTag = post.tags.firstOrNull { tag -> tag.recommendationTokens().any { it in interestTokens } }
        // Branches are checked in order, so a matched tag beats location and location beats
        // content type. A blank neighborhood or city never matches.
        return when {
            matchedTag != null -> "Because you like ${matchedTag.cleanRecommendationLabel()}"
            post.neighborhood.isNotBlank() && post.neighborhood.equals(context.neighborhood, ignoreCase = true) -> "Popular near you"
            post.city.isNotBlank() && post.city.equals(context.city, ignoreCase = true) -> "Trending in your city"
            post.type == DiscoveryContentType.Offer -> "New offer in ${post.city.ifBlank { "your city" }}"
            post.type == DiscoveryContentType.BusinessPost -> "New place in ${post.city.ifBlank { "your city" }}"
            else -> "Based on your interests"
        }
    }
}
