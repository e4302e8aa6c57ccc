/*
 * Exercises need cards and event needs end to end through MainActivity. Before launch, a setup
 * step creates Ravi's public club and an active football need centred at 24.5854, 73.7125, idles
 * the looper, and then makes Asha, who opens the app. The tests use shown and clickFirst to act on
 * the first match of labels that can appear more than once. switchTo logs out and back in as
 * another account for the cross-user steps, and openedMap reads the map intent that Directions
 * starts.
 */
package com.drarara.app.ui.post

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.Club
import com.drarara.app.model.FirebaseClubRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.NeedCard
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.logIn
import com.drarara.app.ui.logOut
import com.drarara.app.ui.press
import com.drarara.app.ui.navItem
import com.drarara.app.ui.reach
import com.drarara.app.ui.type
import com.drarara.app.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PostNeedFlowTest {
    /**
     * Wrapped by the chain, so Ravi's data and Asha's account exist before launch.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // Ravi's club and his public need card exist before Asha, who stays signed in, opens the app.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val ravi = TestAccounts.local("ravi@example.org", "Ravi Mehta", "ravi_local")
            // The false flag makes the club public, the same flag Night Owls sets true in
            // HubPeople.
            FirebaseClubRepository().createOwnedClub(
                Club("runners", ravi.userId, "Ravi Mehta", "Lake Runners", "Sports", "Morning runs.", "Udaipur", "Sector 5", "City", 1, false, "Active")
            ) {}
            FirebaseContentRepository().publishNeed(
                ravi,
                NeedCard(
                    id = "need-football", creatorId = ravi.userId, creatorName = ravi.fullName, category = "Sports & Players",
                    title = "Need 4 football players", description = "Evening game at the ground.", city = "Udaipur",
                    neighborhood = "Sector 5", centerLatitude = 24.5854, centerLongitude = 73.7125, rangeLabel = "2 km", rangeMeters = 2000,
                    timeLabel = "Expires today", actionLabel = "Join", interestedCount = 0, status = "Active",
                ),
            ) {}
            // Lets both repository writes finish before Asha's account is made.
            shadowOf(Looper.getMainLooper()).idle()
            TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
        }
    }).around(compose)

    /**
     * Brings the text into view and then asserts that its first match exists.
     */
    private fun shown(text: String) = compose.reach(text).also { compose.onAllNodesWithText(text)[0].assertExists() }
    /**
     * Labels such as Join or Manage can match several nodes, so only the first match is clicked.
     */
    private fun clickFirst(label: String) {
        compose.reach(label)
        compose.onAllNodesWithText(label)[0].performClick()
        compose.waitForIdle()
    }
    @Test
    fun anEventNeedIsPublishedInItsCategoryAndOneEndingBeforeItStartsIsRefused() {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Group or club").performClick()
        clickFirst("Lake Runners")
        clickFirst("Create event")
        shown("Create an Event Need")
        clickFirst("Sports & Players")
        compose.type("Event title", "Lake relay")
        compose.type("Description", "Four legs around the lake.")
        compose.reach("Event start date/time")
        compose.type("Event start date/time", "2099-07-27 18:00")
        // An end time of 17:00 is before the 18:00 start, so publishing must be refused.
        compose.type("Event end date/time", "2099-07-27 17:00")
        compose.type("Max people needed", "8")
        compose.press("Publish event")
        // The form reports the bad end time with the message for a missing end time.
        shown("Event end date/time is required.")
        // The field is found by its current text and replaced with 20:00, two hours after the
        // start, so the second publish succeeds.
        compose.onNodeWithText("2099-07-27 17:00").performScrollTo().performTextReplacement("2099-07-27 20:00")
        compose.press("Publish event")
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Group or club").performClick()
        clickFirst("Lake Runners")
        shown("Lake relay")
        shown("Sports & Players")
        // Back in the app later, the organiser manages it from Home.
        compose.activityRule.scenario.recreate()
        compose.navItem("Home").performClick()
        clickFirst("Manage")
        compose.onNodeWithText("Manage Applications").assertExists()
    }

    @Test
    fun aNeedCardIsRespondedToSavedAndGivesDirections() {
        shown("Need 4 football players")
        clickFirst("Join")
        shown("Requested")
        compose.onNodeWithContentDescription("Save").performClick()
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Remove from saved").assertExists()
        clickFirst("Directions")
        // Directions opens a geo URI built from the need's centre coordinates and a query of its
        // title, neighbourhood and city.
        assertEquals("geo:24.5854,73.7125?q=Need 4 football players, Sector 5, Udaipur", openedMap())
        // Explore's viewer sends the same need to the same place.
        compose.navItem("Explore").performClick()
        compose.onNodeWithText("Need 4 football players").performClick()
        clickFirst("Directions")
        assertEquals("geo:24.5854,73.7125?q=Need 4 football players, Sector 5, Udaipur", openedMap())
    }

    @Test
    fun aNeedAndAnEventNeedArePostedFromHomeAndAnsweredByANeighbour() {
        val createNeed = {
            compose.onNodeWithContentDescription("Create").performClick()
            compose.onNodeWithText("Need").performClick()
            shown("Post a Need")
        }
        // Back leaves the form, publishing nothing.
        createNeed()
        // Back is sent through the activity's dispatcher, as the system back button would.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Post a Need").assertDoesNotExist()
        compose.navItem("Home").assertExists()
        createNeed()
        // Publishing an empty need is refused with a title error.
        compose.press("Publish need")
        shown("Title is required.")
        clickFirst("Sports & Players")
        compose.type("Title", "Need a badminton partner")
        compose.type("Description", "Evenings at the club court.")
        compose.press("Publish need")
        // Waits up to 15 s for the posting to complete.
        compose.waitFor("Need Card posted and saved.", 15_000)
        createNeed()
        clickFirst("Event Need")
        clickFirst("Sports & Players")
        compose.type("Event title", "Lake clean-up")
        compose.type("Description", "Bags and gloves provided.")
        compose.type("Event start date/time", "2099-07-27 18:00")
        compose.type("Event end date/time", "2099-07-27 20:00")
        // A limit of one means that accepting one applicant fills the event.
        compose.type("Max people needed", "1")
        compose.type("Tags", "Travel Help, tourists")
        compose.press("Publish event")
        compose.waitFor("Event Need published.", 15_000)
        // Ravi, a neighbour, offers help and applies; Asha accepts him, which fills the event.
        switchTo("ravi@example.org")
        shown("Need a badminton partner")
        clickFirst("Connect")
        shown("Requested")
        shown("Lake clean-up")
        shown("Sports & Players · Sector 5 · Event") // the category chosen, not the tag naming another
        clickFirst("Apply")
        compose.type("Why would you like to join?", "I have gloves.")
        compose.click("Submit Application")
        compose.waitFor("Application submitted.", 15_000)
        switchTo("asha@example.org")
        shown("Lake clean-up")
        clickFirst("Manage")
        compose.click("Accept")
        compose.onNodeWithText("Accepted").assertExists()
        // One accepted applicant out of a limit of one: 1/1.
        compose.onNodeWithText("1/1 participants approved").assertExists()
        compose.click("Done")
        switchTo("ravi@example.org")
        shown("Lake clean-up")
        // Full opens no form, on Home and in Explore's viewer.
        compose.onNodeWithText("Full").performClick()
        compose.onNodeWithText("Apply to join event").assertDoesNotExist()
        compose.navItem("Explore").performClick()
        compose.onNodeWithText("Lake clean-up").performClick()
        compose.onNodeWithText("Full").performClick()
        compose.onNodeWithText("Apply to join event").assertDoesNotExist()
        // It looks disabled too: its text is dimmed.
        val layouts = mutableListOf<TextLayoutResult>()
        // The unmerged tree reaches the text node itself; its GetTextLayoutResult action fills the
        // list with the laid-out text and its style.
        compose.onNodeWithText("Full", useUnmergedTree = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // Dimmed means the text colour's alpha is below 1.
        assertTrue(layouts.single().layoutInput.style.color.alpha < 1f)
    }

    /**
     * Logs out and back in, so the next steps see the app as that user.
     */
    private fun switchTo(email: String) {
        compose.logOut()
        compose.logIn(email)
    }

    /**
     * Takes the next started activity and checks that it is a view intent.
     */
    private fun openedMap(): String {
        val intent = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Undoes the encoding of spaces and commas, so
        // "Need%204%20football%20players%2C%20Sector%205..." compares as "Need 4 football players,
        // Sector 5...".
        return intent.data.toString().replace("%20", " ").replace("%2C", ",")
    }
}
