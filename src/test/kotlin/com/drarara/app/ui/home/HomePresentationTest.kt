/*
 * Checks the presentation rules behind the home filter chips using the model's sample data: which
 * business cards and local moments each chip label keeps, and the fixed editorial priority that
 * ranks businesses.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.sampleBusinessCards
import com.drarara.app.model.sampleLocalMoments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// The home filter chips and the editorial order of the city's new places.
class HomePresentationTest {
    @Test
    fun filtersMatchByKeywordsCategoryAndOfferAndCafesRankFirst() {
        // Both cards are looked up by id in the sample list, and first throws if either id ever
        // leaves the samples.
        val cafe = sampleBusinessCards.first { it.id == "business-cafe-celebration" }
        val gym = sampleBusinessCards.first { it.id == "business-gym-hiran-magri" }
        assertTrue(HomePresentation.matchesBusiness("Cafés", cafe))
        assertFalse(HomePresentation.matchesBusiness("Cafés", gym))
        // A non-blank offer alone makes a business an offer.
        assertTrue(HomePresentation.matchesBusiness("Offers", gym.copy(description = "", title = "")))
        // Once offer is blank too, nothing is left to match, so the same gym falls out of Offers.
        assertFalse(HomePresentation.matchesBusiness("Offers", gym.copy(offer = "", description = "", title = "")))
        assertTrue(HomePresentation.matchesBusiness("All", gym))

        val moment = sampleLocalMoments.first()
        // With text and place name cleared, the Cafés chip still accepts the moment because its
        // category is PlaceVisit.
        assertTrue(HomePresentation.matchesMoment("Cafés", moment.copy(text = "", placeName = null, category = LocalMomentCategory.PlaceVisit)))
        assertTrue(HomePresentation.matchesMoment("Events", moment.copy(category = LocalMomentCategory.Event)))
        assertFalse(HomePresentation.matchesMoment("Clubs", moment))

        // The exact scores pin the ranking: 95 for the cafe against 20 for the gym puts cafes
        // ahead in the editorial order.
        assertEquals(95, HomePresentation.editorialBusinessPriority(cafe))
        assertEquals(20, HomePresentation.editorialBusinessPriority(gym))
    }
}
