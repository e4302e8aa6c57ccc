/*
 * Ranks fixed candidates with the two recommendation engines. ForYouRecommendationEngine is
 * checked for what it filters out and for putting an interest match first with its reason text.
 * CityBusinessRankingEngine is checked for exact scores and for putting a nearby matching business
 * above a far one.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecommendationEnginesTest {
    /**
     * Each post defaults to its own owner, o-<id>, so only the friend and blocked cases share an
     * owner with the context.
     */
    private fun post(id: String, owner: String = "o-$id", tags: List<String> = emptyList(), media: String? = null) = DiscoveryPost(
        id = id, type = DiscoveryContentType.Moment, title = "Post $id", caption = "", ownerUid = owner, ownerName = owner,
        ownerAvatar = "", tags = tags, city = "Udaipur", neighborhood = "Bhuwana", createdAtMillis = 1_000L, imageUrl = media
    )

    /**
     * The viewer, me, likes football, has one friend and one blocked creator, and the time is
     * 10,000 ms.
     */
    private val context = UserRecommendationContext(
        uid = "me", city = "Udaipur", neighborhood = "Bhuwana", explicitInterests = setOf("football"),
        blockedCreatorIds = setOf("blocked"), friendUids = setOf("friend"), nowMillis = 10_000L
    )

    @Test
    fun forYouDropsWhatTheViewerMayNotSeeAndRanksInterestFirst() {
        val ranked = ForYouRecommendationEngine.rank(
            listOf(
                CandidateContent(post("plain")),
                CandidateContent(post("match", tags = listOf("Football")), visibility = "public"),
                CandidateContent(post("friends-only"), visibility = "friends"),
                CandidateContent(post("friend-post", owner = "friend"), visibility = "friends"),
                CandidateContent(post("blocked", owner = "blocked")),
                CandidateContent(post("expired"), expiresAtMillis = 10_000L),
                CandidateContent(post("reported"), isReported = true),
                CandidateContent(post("copy-a", media = "https://x/a.jpg")),
                CandidateContent(post("copy-b", media = "HTTPS://X/A.JPG"))
            ),
            context
        )
        val ids = ranked.map { it.candidate.post.id }
        // Dropped are the friends-only post from a non-friend, the blocked owner's post, the post
        // expiring exactly at now, the reported one, and copy-b, whose image URL equals copy-a's
        // except for case.
        assertEquals(setOf("plain", "match", "friend-post", "copy-a"), ids.toSet())
        assertEquals("match", ids.first())
        // The tag Football matches the interest football despite case, and the reason quotes the
        // tag as written.
        assertEquals("Because you like Football", ranked.first().reasonText)
        // The same post scores lower once its id is in recentlyViewedIds.
        val seen = ForYouRecommendationEngine.score(CandidateContent(post("match", tags = listOf("Football"))), context.copy(recentlyViewedIds = setOf("match")))
        assertTrue(seen.finalScore < ranked.first().score.finalScore)
    }

    @Test
    fun cityBusinessesRankByLocalityInterestAndFreshness() {
        val user = UserProfile("me", "Me", "me", "", "emoji", "", "Udaipur", "Bhuwana", "Udaipur", listOf("coffee"),
            emptyList(), profilePrivacy = "Public", allowConnectRequests = true, showNeighborhood = true, showActivity = true)
        val near = sampleBusinessCards.first().copy(id = "near", neighborhood = "Bhuwana", city = "Udaipur", tags = listOf("coffee"),
            category = "Shop", title = "New shop", createdAtLabel = "Yesterday", isSponsored = false)
        // Fixed scores: 19 for a neighbourhood and interest match labelled Yesterday, and 28 when
        // labelled Today with its id in the set passed third.
        assertEquals(19, CityBusinessRankingEngine.score(near, user, emptySet()))
        assertEquals(28, CityBusinessRankingEngine.score(near.copy(createdAtLabel = "Today"), user, setOf("near")))
        val far = near.copy(id = "far", neighborhood = "Elsewhere", city = "Jaipur", tags = emptyList())
        // Another city and no tags put far after near.
        assertEquals(listOf("near", "far"), CityBusinessRankingEngine.rank(listOf(far, near), user, emptySet()).map { it.id })
    }
}
