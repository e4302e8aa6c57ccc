/*
 * Holds the fixed tab titles and the rules that filter and rank discovery posts for them:
 * matchesTab decides tab membership by post type alone, and featured scores posts to pick one.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryContentType
import com.drarara.app.model.DiscoveryPost

object ExplorePresentation {
    /**
     * matchesTab compares against these exact strings, so renaming a title here needs the same
     * change there.
     */
    val tabs = listOf("For You", "People", "Localz Flash", "Places")

    /**
     * People never matches a post, while For You and any unknown title match every post.
     */
    fun matchesTab(tab: String, post: DiscoveryPost): Boolean =
        when (tab) {
            "People" -> false
            "Localz Flash" -> post.type in setOf(DiscoveryContentType.Flash, DiscoveryContentType.Moment)
            "Places" -> post.type in setOf(
                DiscoveryContentType.Place,
                DiscoveryContentType.BusinessPost,
                DiscoveryContentType.Offer,
                DiscoveryContentType.Event,
                DiscoveryContentType.Sponsored,
            )
            else -> true
        }

    /** Picks the post with the highest score from its type, cafe/coffee text and city; the first one wins ties. */
    fun featured(posts: List<DiscoveryPost>): DiscoveryPost? =
        posts.maxByOrNull { post ->
            val text = listOf(post.title, post.caption, post.tags.joinToString(" "))
                .joinToString(" ")
                .lowercase()
            // Example: a Place whose caption says coffee, in a named city, scores 72 + 24 + 4 =
            // 100 and beats a BusinessPost with a city at 84. An empty list yields null.
            val typeWeight = when (post.type) {
                DiscoveryContentType.Offer -> 76
                DiscoveryContentType.BusinessPost -> 80
                DiscoveryContentType.Place -> 72
                DiscoveryContentType.Event -> 64
                DiscoveryContentType.Sponsored -> 60
                DiscoveryContentType.Club -> 45
                // The when has no else branch, so a new DiscoveryContentType will not compile
                // until it is given a weight.
                DiscoveryContentType.Flash, DiscoveryContentType.Moment -> 35
                DiscoveryContentType.Need -> 25
            }
            typeWeight +
                (if ("cafe" in text || "coffee" in text) 24 else 0) +
                (if (post.city.isNotBlank()) 4 else 0)
        }
}
