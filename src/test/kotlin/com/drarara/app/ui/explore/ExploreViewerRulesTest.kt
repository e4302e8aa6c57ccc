/*
 * Unit tests that pin down two model rules. ForYouFeedPaginator shows fifteen of twenty items,
 * loads the rest once index 10 is reached, and closes the gap when a post is removed.
 * LatestSearchRequestTracker accepts only its newest request, and only for the query that request
 * was made for.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.ForYouFeedPaginator
import com.drarara.app.model.LatestSearchRequestTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the Explore search and the For-You viewer rest on. */
class ExploreViewerRulesTest {
    @Test
    fun theViewerLoadsMoreNearTheEndAndClosesUpOverRemovedPosts() {
        val paginator = ForYouFeedPaginator((1..20).map { "p$it" }, { it })
        assertEquals(15, paginator.visibleItems.size)
        assertFalse(paginator.onVisibleIndex(9))
        // With fifteen items shown, index 9 does not trigger a load but index 10 does, and that
        // one load brings in the last five.
        assertTrue(paginator.onVisibleIndex(10))
        assertEquals(20, paginator.visibleItems.size)
        assertFalse(paginator.hasMore)

        paginator.remove("p2")
        assertEquals(listOf("p1", "p3"), paginator.visibleItems.take(2))
        assertEquals(19, paginator.visibleItems.size)
    }

    @Test
    fun onlyTheLatestSearchOfTheShownQueryIsAnswered() {
        val tracker = LatestSearchRequestTracker()
        val first = tracker.next("cafe")
        val second = tracker.next("cafe")
        assertFalse(tracker.accepts(first, "cafe"))
        assertTrue(tracker.accepts(second, "cafe"))
        assertFalse(tracker.accepts(second, "bakery"))
    }
}
