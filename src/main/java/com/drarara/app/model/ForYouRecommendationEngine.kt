/*
 * Turns a batch of candidate posts into an ordered feed. rank drops anything the user may not see
 * or has hidden, collapses duplicates, and builds a score breakdown and a reason label for each
 * survivor. It then sorts by final score and passes the list through diversify, which reorders
 * picks to spread out creators and categories and fills some slots with exploration picks. Scoring
 * and reasons share one token pipeline: tokens, recommendationTokens and matchesInterest. Nothing
 * is stored between calls; every input comes from the arguments.
 */
package com.drarara.app.model

import java.util.Locale
import kotlin.math.exp
import kotlin.math.max

/**
 * Deterministic, explainable ranking for the "For You" surface.
 *
 * This engine only scores the candidates it is handed. It still drops candidates
 * the user may not see (visibility, status, reports, expiry, hidden or blocked
 * creators) and never puts internal scores into the reason text.
 */
object ForYouRecommendationEngine {
    /**
     * limit defaults to every eligible item, and a negative limit yields an empty list through
     * coerceAtLeast(0).
     */
    fun rank(
        candidates: List<CandidateContent>,
        context: UserRecommendationContext,
        limit: Int = candidates.size
    ): List<RankedContent> {
        val eligible = candidates.filter { candidate ->
            val post = candidate.post
            // Owners always see their own posts whatever the visibility. Any visibility other than
            // public or friends is dropped unless the viewer is the owner.
            val visibleByRules = when {
                candidate.visibility.equals("public", ignoreCase = true) -> true
                post.ownerUid == context.uid -> true
                candidate.visibility.equals("friends", ignoreCase = true) && context.friendUids.contains(post.ownerUid) -> true
                else -> false
            }
            // Expiry needs expiresAtMillis strictly after nowMillis, so a post expiring exactly at
            // nowMillis is excluded.
            visibleByRules &&
                candidate.status.lowercase(Locale.ROOT) !in setOf("removed", "reported", "cancelled", "expired", "private") &&
                !candidate.isReported &&
                !candidate.isRemoved &&
                (candidate.expiresAtMillis == null || candidate.expiresAtMillis > context.nowMillis)
        }
            .filterNot { context.hiddenContentIds.contains(it.post.id) }
            .filterNot { context.hiddenCreatorIds.contains(it.post.ownerUid) || context.blockedCreatorIds.contains(it.post.ownerUid) }
            // Collapse exact ID duplicates.
            .distinctBy { it.post.id }
            // Same mediaUrl under a different ID counts as a duplicate upload;
            // the first copy in input order is kept.
            .distinctBy { candidate ->
                candidate.post.mediaUrl?.lowercase(Locale.ROOT)?.takeIf { it.isNotBlank() }
                    ?: "id:${candidate.post.id}"
            }

        // Sorting here fixes diversify's tie order: newer posts win score ties, then ascending id.
        val scored = eligible.map { candidate ->
            RankedContent(
                candidate = candidate,
                score = score(candidate, context),
                reasonText = reason(candidate.post, context)
            )
        }.sortedWith(
            compareByDescending<RankedContent> { it.score.finalScore }
                .thenByDescending { it.candidate.post.createdAtMillis }
                .thenBy { it.candidate.post.id }
        )

        return diversify(scored, context).take(limit.coerceAtLeast(0))
    }

    fun score(
        candidate: CandidateContent,
        context: UserRecommendationContext
    ): RecommendationScoreBreakdown {
        val post = candidate.post
        val postTokens = post.recommendationTokens()
        // Collected into a set, so an interest word repeated across interests counts once in the
        // denominator.
        val explicitTokens = context.explicitInterests
            .flatMap(::tokens)
            .toSet()
        val explicitInterestMatch = if (explicitTokens.isEmpty()) {
            0.0
        } else {
            // Matching is by substring in either direction, so the interest "art" also matches the
            // post token "party". With interest tokens {coffee, shops} and only "coffee" in the
            // post, the match is 1/2 = 0.5, damped below to 0.36.
            val matches = explicitTokens.count { interest ->
                postTokens.any { token -> token.matchesInterest(interest) }
            }
            (matches.toDouble() / explicitTokens.size.toDouble()).coerceIn(0.0, 1.0)
        }
        // Tokens with no learned affinity count as 0.0, and a post with no tokens scores 0.0.
        val topicAffinityMatch = postTokens
            .map { token -> context.topicAffinities[token] ?: 0.0 }
            .maxOrNull()
            ?: 0.0
        // Learned topic affinity can raise the damped explicit-interest match, never lower it.
        val interestMatch = max(explicitInterestMatch * 0.72, topicAffinityMatch)
            .coerceIn(0.0, 1.0)
        val engagementQuality = engagementQuality(post)
        // No stated preference gives a neutral 0.55, between a match (0.85) and a mismatch (0.4).
        val typeMatch = when {
            context.preferredMediaType == null -> 0.55
            post.mediaType == context.preferredMediaType -> 0.85
            else -> 0.4
        }
        val preferenceScore = (interestMatch * 0.55 + engagementQuality * 0.30 + typeMatch * 0.15)
            .coerceIn(0.0, 1.0)

        // A missing duration is treated as 30 s and clamped to 5–60 s. The duration term runs from
        // 1.0 at 5 s down to 0.5 at 60 s; 30 s gives about 0.77 before the engagement bonus.
        val mediaQualityScore = when (post.mediaType) {
            LocalMomentMediaType.Video -> {
                val duration = (post.mediaDurationMillis ?: 30_000L).coerceIn(5_000L, 60_000L)
                (1.0 - ((duration - 5_000L) / 110_000.0) + engagementQuality * 0.25).coerceIn(0.0, 1.0)
            }
            LocalMomentMediaType.Image -> (0.55 + engagementQuality * 0.35).coerceIn(0.0, 1.0)
            else -> 0.45
        }
        val localityScore = localityScore(post, context)
        val freshnessScore = freshnessScore(post, context.nowMillis)
        // Friends get a 0.10 bonus on top of learned affinity, capped at 1.0.
        val creatorScore = ((context.creatorAffinities[post.ownerUid] ?: 0.0) +
            if (context.friendUids.contains(post.ownerUid)) 0.10 else 0.0).coerceIn(0.0, 1.0)
        val originalCreatorBoost = if (post.isOriginal) 1.0 else 0.35
        val repeatPenalty = if (context.recentlyViewedIds.contains(post.id)) 0.38 else 0.0

        // The weights sum to 1.0, so the weighted part stays within 0..1. The 0.38 repeat penalty
        // can push the result below zero, and the final clamp to -1..1 keeps it bounded.
        val finalScore = (
            0.25 * interestMatch +
                0.20 * preferenceScore +
                0.15 * mediaQualityScore +
                0.15 * localityScore +
                0.10 * engagementQuality +
                0.07 * freshnessScore +
                0.05 * creatorScore +
                0.03 * originalCreatorBoost
            ) - repeatPenalty

        // The field names differ from the locals: watch holds preferenceScore and completion holds
        // mediaQualityScore.
        return RecommendationScoreBreakdown(
            interest = interestMatch,
            watch = preferenceScore,
            completion = mediaQualityScore,
            locality = localityScore,
            engagement = engagementQuality,
            freshness = freshnessScore,
            creatorAffinity = creatorScore,
            originality = originalCreatorBoost,
            penalties = repeatPenalty,
            finalScore = finalScore.coerceIn(-1.0, 1.0)
        )
    }

    /**
     * The neighborhood tier also requires a city match. Posts with a blank city get 0.50, which
     * still passes diversify's exploration threshold of 0.50, while posts from other cities (0.15)
     * never do.
     */
    private fun localityScore(post: DiscoveryPost, context: UserRecommendationContext): Double = when {
        post.city.equals(context.city, ignoreCase = true) &&
            post.neighborhood.isNotBlank() &&
            post.neighborhood.equals(context.neighborhood, ignoreCase = true) -> 1.0
        post.city.isNotBlank() && post.city.equals(context.city, ignoreCase = true) -> 0.80
        post.city.isBlank() -> 0.50
        else -> 0.15
    }

    /**
     * Expired events score 0 outright. Otherwise the score decays as exp(-age/halfLife): a
     * 36-hour-old regular post or an 8-hour-old Flash scores about 0.37. Future timestamps clamp
     * to age 0 and score 1.0.
     */
    private fun freshnessScore(post: DiscoveryPost, nowMillis: Long): Double {
        if (post.type == DiscoveryContentType.Event && post.expiresAtMillis != null && post.expiresAtMillis <= nowMillis) {
            return 0.0
        }
        val ageHours = (nowMillis - post.createdAtMillis).coerceAtLeast(0L) / 3_600_000.0
        val halfLifeHours = if (post.type == DiscoveryContentType.Flash) 8.0 else 36.0
        return exp(-ageHours / halfLifeHours).coerceIn(0.0, 1.0)
    }

    /**
     * Replies, saves and shares outweigh likes, and the total saturates at 50. For example, 10
     * likes, 5 replies, 2 saves and 1 share give 29.5, which scores 0.59.
     */
    private fun engagementQuality(post: DiscoveryPost): Double {
        val weighted = post.likeCount +
            post.replyCount * 2.0 +
            post.saveCount * 3.0 +
            post.shareCount * 3.5
        return (weighted / 50.0).coerceIn(0.0, 1.0)
    }

    /**
     * Greedy reselection: each round re-penalises every remaining item against the latest creator
     * and category history, then takes the best. Result sizes 5, 11, 17… make every sixth position
     * an exploration slot. There the best item from a creator outside the last five with locality
     * ≥ 0.50 is taken, if any exists.
     */
    private fun diversify(ranked: List<RankedContent>, context: UserRecommendationContext): List<RankedContent> {
        val remaining = ranked.toMutableList()
        val result = mutableListOf<RankedContent>()
        while (remaining.isNotEmpty()) {
            val isExplorationSlot = result.size > 0 && result.size % 6 == 5
            // The context's history comes first, so new picks push older entries out of the
            // five-creator window.
            val recentCreators = (context.recentCreatorIds + result.takeLast(5).map { it.candidate.post.ownerUid }).takeLast(5)
            // The 0.12 penalty applies only when both of the last two categories equal the item's
            // category, such as "food", "food" followed by another food post.
            val recentCategories = (context.recentCategories + result.takeLast(2).map { it.candidate.post.primaryCategory() }).takeLast(2)
            val scored = remaining.map { item ->
                item to (
                    item.score.finalScore -
                        (if (item.candidate.post.ownerUid in recentCreators) 0.18 else 0.0) -
                        (if (recentCategories.size == 2 && recentCategories.all { it == item.candidate.post.primaryCategory() }) 0.12 else 0.0)
                    )
            }
            val exploration = if (isExplorationSlot) {
                scored
                    .filter { it.first.candidate.post.ownerUid !in recentCreators }
                    .filter { it.first.score.locality >= 0.50 }
                    .maxByOrNull { it.second }
            } else {
                null
            }
            // Ties on adjusted score go to the newer post. Full ties keep the earlier item in the
            // sorted input, because maxWithOrNull returns the first maximum.
            val selectedPair = scored.maxWithOrNull(
                compareBy<Pair<RankedContent, Double>> { it.second }
                    .thenBy { it.first.candidate.post.createdAtMillis }
            ) ?: break
            // If no candidate passes the exploration filters, the normal best pick is used and
            // isExploration stays false.
            val selected = exploration?.first ?: selectedPair.first
            remaining.remove(selected)
            // isExploration is true whenever an exploration pick exists, even if the normal pick
            // would have been the same item.
            result.add(selected.copy(isExploration = exploration != null))
        }
        return result
    }

    /**
     * The first tag in tag order that matches any interest token wins. Unlike localityScore, the
     * neighborhood check here does not require the city to match.
     */
    private fun reason(post: DiscoveryPost, context: UserRecommendationContext): String {
        val interestTokens = context.explicitInterests.flatMap(::tokens)
        val matchedTag = post.tags.firstOrNull { tag ->
            tokens(tag).any { tagToken -> interestTokens.any { tagToken.matchesInterest(it) } }
        }
        return when {
            matchedTag != null -> "Because you like ${matchedTag.trim()}"
            post.neighborhood.isNotBlank() && post.neighborhood.equals(context.neighborhood, ignoreCase = true) -> "Popular near you"
            post.city.isNotBlank() && post.city.equals(context.city, ignoreCase = true) -> "Fresh in ${post.city}"
            else -> "Explore something local"
        }
    }
}

/**
 * Tokens from the tags, type label, title, caption, city and neighborhood are merged into one set,
 * so a word repeated across fields counts once.
 */
internal fun DiscoveryPost.recommendationTokens(): Set<String> =
    (
        tags +
            listOf(
                type.label,
                title,
                caption,
                city,
                neighborhood,
            )
        )
        .flatMap { value -> tokens(value) }
        .toSet()

/**
 * Takes the first token of the first tag; for the tag "Street Food" that is "street". With no
 * tags, or a first tag with no usable tokens, it falls back to the lowercased type name.
 */
private fun DiscoveryPost.primaryCategory(): String =
    tags.firstOrNull()?.let { tokens(it) }?.firstOrNull() ?: type.name.lowercase()

private fun String.matchesInterest(other: String): Boolean =
    this == other || contains(other) || other.contains(this)

/**
 * Any character outside a–z, 0–9 and space becomes a separator, and pieces shorter than two
 * characters are dropped. "Café-Bar!" becomes ["caf", "bar"].
 */
private fun tokens(value: String): List<String> =
    value.lowercase()
        .replace(Regex("[^a-z0-9 ]"), " ")
        .split(" ")
        .map { it.trim() }
        .filter { it.length >= 2 }
