/*
 * Drops duplicate ids, hidden or blocked items, posts the viewer may not see, inactive statuses
 * and expired posts. The rest are sorted newest first, capped, and wrapped as CandidateContent.
 */
package com.drarara.app.model

/**
 * Builds the For You candidate pool from currently loaded discovery data.
 */
object ForYouCandidateGenerator {
    const val DEFAULT_POOL_SIZE = 60

    /**
     * Friends-only posts pass only when the owner is in friendUids, and the viewer's own posts
     * always pass. An expiry at exactly nowMillis counts as expired. The size is clamped to 1..80,
     * so 0 gives 1 and 100 gives 80.
     */
    fun generate(
        posts: List<DiscoveryPost>,
        context: UserRecommendationContext,
        maxCandidates: Int = DEFAULT_POOL_SIZE
    ): List<CandidateContent> = posts
        .asSequence()
        .distinctBy { it.id }
        .filterNot { it.id in context.hiddenContentIds }
        .filterNot { it.ownerUid in context.hiddenCreatorIds }
        .filterNot { it.ownerUid in context.blockedCreatorIds }
        .filter { post ->
            post.visibility.equals("public", ignoreCase = true) ||
                post.ownerUid == context.uid ||
                (post.visibility.equals("friends", ignoreCase = true) &&
                    post.ownerUid in context.friendUids)
        }
        .filterNot { post ->
            post.status.lowercase() in setOf("removed", "reported", "cancelled", "expired")
        }
        .filterNot { post ->
            post.expiresAtMillis != null && post.expiresAtMillis <= context.nowMillis
        }
        .sortedByDescending { it.createdAtMillis }
        .take(maxCandidates.coerceIn(1, 80))
        .map { post ->
            CandidateContent(
                post = post,
                visibility = post.visibility,
                status = post.status,
                expiresAtMillis = post.expiresAtMillis
            )
        }
        .toList()
}
