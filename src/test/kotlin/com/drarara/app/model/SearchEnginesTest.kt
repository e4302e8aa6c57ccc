/*
 * Checks SmartSearchEngine over the demo data and UnifiedSearchRanker over a handful of index
 * entries. The first is tried on typos, @handles, blocked people and intent detection; the second
 * on private visibility, group order and handle matching.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchEnginesTest {
    private val me = demoUserProfiles.first()

    @Test
    fun smartSearchMatchesTyposHandlesAndHidesBlockedPeople() {
        // Searches the sample people, moments, needs and businesses as the first demo user, with
        // no clubs and no friends.
        fun search(query: String, blocked: Set<String> = emptySet()) = SmartSearchEngine.search(
            query = query, currentUser = me, people = demoUserProfiles, moments = sampleLocalMoments,
            needCards = sampleNeedCards, clubs = emptyList(), businesses = sampleBusinessCards,
            acceptedFriendIds = emptySet(), blockedUserIds = blocked
        )
        // The typo footbal still finds sample-football items.
        val typo = search("footbal")
        assertTrue(typo.groupedResults.values.flatten().any { it.id.contains("sample-football") })
        val handle = search("@rohan_rides")
        assertEquals(SearchIntent.Username, handle.detectedIntent)
        // Blocking rohan-mehta removes his person result even for his exact handle.
        val blocked = search("@rohan_rides", blocked = setOf("rohan-mehta")).groupedResults.values.flatten()
        assertTrue(blocked.none { it is UniversalSearchResult.PersonResult && it.userId == "rohan-mehta" })
        // Two plain words give the Mixed intent.
        assertEquals(SearchIntent.Mixed, SmartSearchEngine.detectIntent("cafe offer", listOf("cafe", "offer")))
        // Living in the same city is no match on its own.
        assertEquals(0, search("xylophone").totalResultCount)
    }

    @Test
    fun unifiedSearchKeepsPrivateContentOutAndGroupsPeopleFirst() {
        // Each entry is searchable, public by default, and owned by o-<id> unless an owner is
        // given.
        fun entry(id: String, type: SearchIndexType, title: String, visibility: String = "public", handle: String = "", owner: String = "o-$id") =
            SearchIndexEntry(id = id, sourceCollection = "c", sourceId = id, type = type, title = title, subtitle = "",
                handle = handle, ownerUid = owner, searchKeywords = emptyList(), searchPrefixes = emptyList(),
                isSearchable = true, visibility = visibility)
        val entries = listOf(
            entry("cafe", SearchIndexType.Place, "Anna's Cafe"),
            entry("anna", SearchIndexType.User, "Anna Lee", handle = "@anna_lee"),
            entry("secret", SearchIndexType.Post, "Anna secret", visibility = "private"),
            entry("mine", SearchIndexType.Post, "Anna mine", visibility = "private", owner = "me")
        )
        val context = UnifiedSearchContext(currentUid = "me", city = "Udaipur", neighborhood = "")
        val response = UnifiedSearchRanker.rank("anna", entries, context)
        // Another owner's private post is left out, while the private post owned by me stays in.
        assertEquals(setOf("cafe", "anna", "mine"), response.allResults.map { it.id }.toSet())
        assertEquals(UnifiedSearchGroup.People, response.groupedResults.keys.first())
        // A handle query in a different case matches only the user with that handle.
        assertEquals(listOf("anna"), UnifiedSearchRanker.rank("@Anna_Lee", entries, context).allResults.map { it.id })
    }
}
