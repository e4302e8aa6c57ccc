/*
 * Scores campaigns for one user and decides where sponsored content appears. score marks
 * ineligible campaigns with Int.MIN_VALUE; otherwise it sums weights for location, interests and
 * viewed tags. The placement helpers allow one ad per ten organic posts and a home ad on every
 * fifth app open.
 */
package com.drarara.app.model

/**
 * Pure ranking helper for sponsored-card recommendations.
 */
object AdRecommendationEngine {
    const val ORGANIC_POSTS_PER_AD = 10

    fun score(campaign: AdCampaign, context: AdRecommendationContext): Int {
        // Int.MIN_VALUE marks a campaign as ineligible: not active, in a different city, or
        // dismissed.
        if (campaign.status != AdCampaignStatus.Active) return Int.MIN_VALUE
        if (!campaign.targetCity.equals(context.city, ignoreCase = true)) return Int.MIN_VALUE
        if (campaign.campaignId in context.dismissedCampaignIds) return Int.MIN_VALUE

        val targetTags = campaign.targetTags.map { it.lowercase() }.toSet()
        val locationWeight = if (campaign.targetNeighborhood.equals(context.neighborhood, ignoreCase = true)) {
            10
        } else {
            6
        }
        // Tags are compared case-insensitively. Example: same neighborhood 10, two interest
        // matches 16, one viewed-tag match 6, recently seen −8, total 24.
        val interestWeight = targetTags.intersect(context.interests.map { it.lowercase() }.toSet()).size * 8
        val recentViewWeight = targetTags.intersect(context.viewedTags.map { it.lowercase() }.toSet()).size * 6
        val repeatPenalty = if (campaign.campaignId in context.recentlySeenCampaignIds) 8 else 0

        return locationWeight + interestWeight + recentViewWeight - repeatPenalty
    }

    fun shouldShowHomeAd(appOpenCount: Int): Boolean {
        // True on opens 5, 10 and 15; zero and negative counts give false.
        return appOpenCount > 0 && appOpenCount % 5 == 0
    }

    fun adInsertionIndexes(organicCount: Int): List<Int> {
        if (organicCount < ORGANIC_POSTS_PER_AD) return emptyList()
        // Gives the position after each full block of ten posts; for example, 25 gives [10, 20].
        return (ORGANIC_POSTS_PER_AD..organicCount step ORGANIC_POSTS_PER_AD).toList()
    }

    fun placeSponsoredPosts(posts: List<DiscoveryPost>): List<DiscoveryPost> {
        val organic = posts.filterNot { it.isSponsored }
        val sponsored = posts.filter { it.isSponsored }
        // If there are fewer than ten organic posts, sponsored posts are dropped entirely.
        if (sponsored.isEmpty() || organic.size < ORGANIC_POSTS_PER_AD) return organic

        val result = mutableListOf<DiscoveryPost>()
        var sponsoredIndex = 0
        organic.forEachIndexed { index, post ->
            result.add(post)
            // Puts one ad after every tenth organic post, in input order; sponsored posts beyond
            // the available slots are dropped.
            val shouldInsertAd = (index + 1) % ORGANIC_POSTS_PER_AD == 0 &&
                sponsoredIndex < sponsored.size
            if (shouldInsertAd) {
                result.add(sponsored[sponsoredIndex])
                sponsoredIndex++
            }
        }

        return result
    }
}
