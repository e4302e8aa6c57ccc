/*
 * Drives the clubs screens from launch under Robolectric. Before the activity starts, Ravi creates
 * three clubs (Sketch Circle private) and posts a members-only event in Clay Circle. Asha is then
 * created and joins Clay Circle. Small helpers scroll to a label and act on its first match, since
 * one text can appear on a chip and on a card. The tests cover browsing by section and category,
 * joining and requesting, creating a club and a need, applying to an event, Back navigation, and
 * chat locking, including an approval written straight to Firestore.
 */
package com.drarara.app.ui.clubs

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.drarara.app.MainActivity
import com.drarara.app.model.Club
import com.drarara.app.model.EventNeedStatus
import com.drarara.app.model.FirebaseClubRepository
import com.drarara.app.model.FirebaseEventNeedRepository
import com.drarara.app.model.NeedCard
import com.drarara.app.model.NeedCardType
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.press
import com.drarara.app.ui.reach
import com.drarara.app.ui.type
import com.drarara.app.ui.waitFor
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ClubsFlowTest {
    /**
     * Applied only through `rules`, so the clubs, the event and Asha's membership exist before the
     * activity launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // Ravi's three clubs exist before Asha, who stays signed in, opens the app; she is a member of
    // Clay Circle, where Ravi posted an event tagged "pottery" then "Events".
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val raviProfile = TestAccounts.local("ravi@example.org", "Ravi Mehta", "ravi_local")
            // `TestAccounts.local` has just signed Ravi in, so the current user's uid is his and
            // becomes the clubs' owner.
            val ravi = FirebaseAuth.getInstance().currentUser!!.uid
            val clay = club("clay", ravi, "Clay Circle", "General", "Pottery and tea on Sundays.", false)
            listOf(
                club("runners", ravi, "Lake Runners", "Sports", "Morning runs around the lake.", false),
                club("sketch", ravi, "Sketch Circle", "Art", "Drawing in the old city.", true),
                clay,
            ).forEach { FirebaseClubRepository().createOwnedClub(it) {} }
            val now = System.currentTimeMillis()
            // Start is now plus one day and end is now plus 93,600,000 ms (26 hours), so the event
            // lasts two hours. It is limited to Clay Circle's members through `clubId` and
            // `audienceType`.
            val event = NeedCard(
                id = "event-$now", creatorId = ravi, creatorName = "Ravi Mehta", type = NeedCardType.EVENT_NEED,
                category = "Events", title = "Pottery evening", description = "Clay and tea.", city = "Udaipur",
                neighborhood = "Sector 5", centerLatitude = null, centerLongitude = null, rangeLabel = "City", rangeMeters = 10_000,
                timeLabel = "Event", actionLabel = "Apply", interestedCount = 0, status = "Open", tags = listOf("pottery", "Events"),
                createdAtMillis = now, updatedAtMillis = now, eventStartAtMillis = now + 86_400_000, eventEndAtMillis = now + 93_600_000,
                maxParticipants = 5, eventStatus = EventNeedStatus.OPEN, audienceType = "Club Members Only", clubId = "clay",
            )
            FirebaseEventNeedRepository().publishEvent(raviProfile, event) {}
            // Lets the publish finish before the current account changes to Asha.
            shadowOf(Looper.getMainLooper()).idle()
            TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
            // Runs after Asha is signed in, so the membership is hers and not Ravi's.
            FirebaseClubRepository().joinPublicClub(clay) {}
            shadowOf(Looper.getMainLooper()).idle()
        }
    }).around(compose)

    /**
     * Every club gets the same owner name, city, neighbourhood and range, and differs only in the
     * given fields.
     */
    private fun club(id: String, owner: String, name: String, category: String, text: String, private: Boolean) =
        Club(id, owner, "Ravi Mehta", name, category, text, "Udaipur", "Sector 5", "City", 1, private, "Active")

    private fun shown(text: String) = compose.reach(text).also { compose.onAllNodesWithText(text)[0].assertExists() }
    /**
     * Scrolls to the label, then clicks its first match and waits for idle, because labels such as
     * "Art" or "Join" can occur more than once.
     */
    private fun clickFirst(label: String) {
        compose.reach(label)
        compose.onAllNodesWithText(label)[0].performClick()
        compose.waitForIdle()
    }
    /**
     * Needs exactly one match, unlike `clickFirst`.
     */
    private fun tap(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()
    /**
     * The clubs screen is reached through the Create menu's "Group or club" entry.
     */
    private fun openClubs() {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Group or club").performClick()
        compose.waitForIdle()
    }

    @Test
    fun clubsAreBrowsedBySectionAndCategoryJoinedAndRequested() {
        openClubs()
        shown("Lake Runners")
        clickFirst("Art")
        shown("Sketch Circle")
        compose.onNodeWithText("Lake Runners").assertDoesNotExist()
        clickFirst("All")
        // The search text "lake" hides Sketch Circle, so the first Join belongs to a public club.
        // Lake Runners is later listed under Joined.
        compose.onNode(hasSetTextAction()).performTextInput("lake")
        compose.onNodeWithText("Sketch Circle").assertDoesNotExist()
        clickFirst("Join")
        compose.waitForIdle()
        compose.onNode(hasSetTextAction()).performTextClearance()
        // With the search cleared, the first Request is on the private Sketch Circle, which then
        // sits under Requests.
        clickFirst("Request")
        compose.waitForIdle()
        // The private club's card says it waits for approval.
        shown("Requested")
        clickFirst("Requests")
        compose.onNodeWithText("Private clubs you asked to join wait here until the club leader approves you.").assertExists()
        shown("Sketch Circle")
        compose.onNodeWithText("Lake Runners").assertDoesNotExist()
        clickFirst("Joined")
        shown("Lake Runners")
        compose.onNodeWithText("Sketch Circle").assertDoesNotExist()
    }

    // On a small phone My Clubs lists the new club at once.
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    fun aClubIsCreatedWithItsRulesAndAnIncompleteOneIsRefused() {
        openClubs()
        clickFirst("+ Create your club")
        // Submitting with no name is refused with an error, and the form stays open.
        tap("Create")
        compose.onNodeWithText("Club name is required.").assertExists()
        compose.type("Club name", "Lake Swimmers")
        compose.type("Description", "Evening swims at the ghat.")
        tap("Sports")
        tap("Create")
        compose.waitForIdle()
        // Created through the club repository: the form closes on My Clubs, which lists it.
        compose.onNodeWithText("Create a club").assertDoesNotExist()
        shown("Lake Swimmers")
    }

    @Test
    fun aClubShowsItsPostsAndTakesANeedOfAChosenCategoryButNotAnUntitledOne() {
        openClubs()
        clickFirst("Lake Runners")
        shown("No posts in this club yet. Post a need or create an event for its members.")
        clickFirst("Post a need")
        // Publishing with no title is refused before a category has been chosen.
        compose.press("Publish need")
        shown("Title is required.")
        clickFirst("Sports & Players")
        compose.type("Title", "Pacer for Sunday")
        compose.type("Description", "Need someone for a 10 km pace.")
        compose.press("Publish need")
        // Reopens the clubs screen and the club, so the need is read back from what was stored.
        openClubs()
        clickFirst("Lake Runners")
        shown("Pacer for Sunday")
        shown("Sports & Players")
    }

    @Test
    fun aMemberAppliesToAnEventPostedInTheClub() {
        openClubs()
        clickFirst("Clay Circle")
        // Asha is a member of Clay Circle, so its members-only event is listed and its Apply opens
        // the application form.
        shown("Events")
        compose.press("Apply")
        compose.waitFor("Submit Application")
    }

    @Test
    fun backFromAClubsPageReturnsToTheSectionItWasOpenedFrom() {
        openClubs()
        clickFirst("Request")
        clickFirst("Requests")
        clickFirst("Sketch Circle")
        // After Back, the Requests section's explanation is shown again, not the default section.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Private clubs you asked to join wait here until the club leader approves you.").assertExists()
    }

    @Test
    fun aClubsChatButtonSaysTheChatIsLockedToANonMember() {
        openClubs()
        clickFirst("Lake Runners")
        clickFirst("Chat")
        shown("Club chat is locked until you join this club.")
    }

    @Test
    fun aClubChatIsLockedUntilTheRequestIsApproved() {
        openClubs()
        clickFirst("Request")
        compose.waitForIdle()
        clickFirst("Requests")
        clickFirst("Sketch Circle")
        clickFirst("Chat")
        compose.waitForIdle()
        shown("Club chat is locked until you join this club.")
        // The club leader approves: the request turns into an active membership.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val firestore = FirebaseFirestore.getInstance()
        // Approves the request directly in Firestore, as the leader would, and writes the active
        // membership under the same `sketch_<uid>` id.
        firestore.collection("clubJoinRequests").document("sketch_$uid").update("status", "approved")
        firestore.collection("clubMemberships").document("sketch_$uid")
            .set(mapOf("membershipId" to "sketch_$uid", "clubId" to "sketch", "uid" to uid, "role" to "member", "status" to "active"))
        // Lets Firestore listeners deliver the change before the club is reopened. A Send button
        // there means the chat is no longer locked.
        compose.waitForIdle()
        clickFirst("Sketch Circle")
        compose.onNodeWithContentDescription("Send").assertExists()
    }
}
