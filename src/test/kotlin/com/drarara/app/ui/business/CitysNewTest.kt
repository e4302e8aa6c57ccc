/*
 * Checks the City's New screen from launch against data seeded before the activity starts. The
 * seed is a cafe's business post, a salon listed as a local place by Arjun with an offer line, and
 * Arjun's public event for tomorrow, with Meera created last and signed in. One test browses the
 * feed sections, filters to offers, then saves, gets directions to and marks interest in the
 * salon. The other test adds a local place through the form, first with empty fields and then
 * filled in.
 */
package com.drarara.app.ui.business

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.drarara.app.MainActivity
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessPostDraft
import com.drarara.app.model.EventDraft
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.FirebaseEventV1Repository
import com.drarara.app.model.LocalEventAccessType
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * City's New from the app's start: a cafe's post, a salon a neighbour listed with an offer and the
 * neighbour's event are in Udaipur; Meera is signed in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class CitysNewTest {
    /**
     * Applied only through `rules`, so seeding finishes before the activity launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Runs whatever Firebase work is queued on the main looper. It is called after each
            // publishing step so later steps see the stored data.
            val idle = { shadowOf(Looper.getMainLooper()).idle() }
            val cafe = TestAccounts.business("brew@example.org", "Brew Lane", "brewlane")
            val draft = BusinessPostDraft(
                category = "Cafe", title = "Cold brew launch", caption = "New cold brew", tags = emptyList(),
                city = "Udaipur", neighborhood = "Sector 5", location = null,
            )
            // The profile's `businessId` is set to its owner's account id before the post is
            // published.
            FirebaseContentRepository().publishBusinessPost(cafe.copy(businessId = cafe.ownerAccountId), draft) {}
            idle()
            val arjun = TestAccounts.local("arjun@example.org", "Arjun Rao", "arjun")
            // The offer text "20% off this week" is what the Offers Nearby section and the offers
            // filter are expected to show.
            val salon = BusinessCard(
                "place-salon", arjun.userId, "Lake Salon", "Salon", "Salon by the lake", "Haircuts", "20% off this week",
                "Udaipur", "Sector 5", "", "2 km", 2000, false, "Free Listing", 0, "Active", "Today",
            )
            FirebaseContentRepository().publishLocalPlace(arjun, salon) {}
            // The event starts a day after now (86,400,000 ms) and ends two hours later (7,200,000
            // ms), so it counts as upcoming.
            val start = System.currentTimeMillis() + 86_400_000
            FirebaseEventV1Repository().createEvent(
                arjun, null,
                EventDraft("Lake cleanup", "Bring gloves", "Community", start, start + 7_200_000, "Udaipur", "Sector 5", "Lake ghat", "Ghat road", LocalEventAccessType.Public, true),
            ) {}
            idle()
            TestAccounts.local("meera@example.org", "Meera Shah", "meera")
        }
    }).around(compose)

    private fun openCitysNew() =
        compose.navItem("City's New").performClick()

    @Test
    fun browseFilterAndActOnAPlace() {
        openCitysNew()
        for (text in listOf("Udaipur's New", "Cold brew launch", "Live & Upcoming Events", "Lake cleanup", "New Around You", "Offers Nearby", "20% off this week")) {
            compose.onNodeWithText(text, substring = true).assertExists()
        }
        // The filter chip's label includes the percent sign and two spaces. Under this filter, the
        // cafe's post is expected to drop out.
        compose.onNodeWithText("%  Offers").performClick()
        compose.onNodeWithText("Cold brew launch").assertDoesNotExist()

        // The salon is now the hero: save it (the saved list comes back from the repository), get
        // directions, then open its details.
        compose.onAllNodesWithContentDescription("Save").onFirst().performClick()
        // The saved state comes back from the repository, so the icon's description changes to
        // "Remove from saved".
        compose.onAllNodesWithContentDescription("Remove from saved").onFirst().assertExists()
        compose.onNodeWithText("Directions").performClick()
        val maps = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // Percent-encoded spaces and commas are decoded before comparing. The query is the place's
        // name, neighbourhood and city.
        assertEquals("geo:0,0?q=Lake Salon, Sector 5, Udaipur", maps.data.toString().replace("%20", " ").replace("%2C", ","))
        compose.onNodeWithText("Salon by the lake").performClick()
        compose.onNodeWithText("Interested").performClick()
        compose.mainClock.advanceTimeBy(6_000) // the save's message goes first
        compose.onNodeWithText("Marked interested in Lake Salon.").assertExists()
    }

    @Test
    fun addALocalPlace() {
        openCitysNew()
        compose.onNodeWithText("+ Add place").performClick()
        // Submitting the empty form reports both the missing name and the missing category.
        compose.onNodeWithText("Publish Free").performClick()
        compose.onNodeWithText("Business name is required.").assertExists()
        compose.onNodeWithText("Select a category.").assertExists()

        // `performTextInput` appends to the field rather than replacing its text.
        fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
        type("Business name", "Bike Doctor")
        compose.onNodeWithText("Cafe").performClick()
        type("Title", "Bike repairs near the lake")
        type("Description", "Punctures fixed while you wait")
        compose.onNodeWithText("Publish Free").performClick()
        // After publishing, the screen is back on the feed and shows the new post's title.
        compose.onNodeWithText("Local business post saved.").assertExists()
        compose.onNodeWithText("Udaipur's New").assertExists()
        compose.onNodeWithText("Bike repairs near the lake", substring = true).assertExists()
    }
}
