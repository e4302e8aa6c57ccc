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
import com.drarara.app.model.FirebaseClubRepository
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.press
import com.drarara.app.ui.reach
import com.drarara.app.ui.type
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
    private val compose = createAndroidComposeRule<MainActivity>()

    // Ravi's two clubs exist before Asha, who stays signed in, opens the app.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.local("ravi@example.org", "Ravi Mehta", "ravi_local")
            val ravi = FirebaseAuth.getInstance().currentUser!!.uid
            listOf(
                club("runners", ravi, "Lake Runners", "Sports", "Morning runs around the lake.", false),
                club("sketch", ravi, "Sketch Circle", "Art", "Drawing in the old city.", true),
            ).forEach { FirebaseClubRepository().createOwnedClub(it) {} }
            shadowOf(Looper.getMainLooper()).idle()
            TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
        }
    }).around(compose)

    private fun club(id: String, owner: String, name: String, category: String, text: String, private: Boolean) =
        Club(id, owner, "Ravi Mehta", name, category, text, "Udaipur", "Sector 5", "City", 1, private, "Active")

    private fun shown(text: String) = compose.reach(text).also { compose.onAllNodesWithText(text)[0].assertExists() }
    private fun clickFirst(label: String) {
        compose.reach(label)
        compose.onAllNodesWithText(label)[0].performClick()
        compose.waitForIdle()
    }
    private fun tap(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()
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
        compose.onNode(hasSetTextAction()).performTextInput("lake")
        compose.onNodeWithText("Sketch Circle").assertDoesNotExist()
        clickFirst("Join")
        compose.waitForIdle()
        compose.onNode(hasSetTextAction()).performTextClearance()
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
        compose.press("Publish need")
        shown("Title is required.")
        clickFirst("Sports & Players")
        compose.type("Title", "Pacer for Sunday")
        compose.type("Description", "Need someone for a 10 km pace.")
        compose.press("Publish need")
        openClubs()
        clickFirst("Lake Runners")
        shown("Pacer for Sunday")
        shown("Sports & Players")
    }

    @Test
    fun backFromAClubsPageReturnsToTheSectionItWasOpenedFrom() {
        openClubs()
        clickFirst("Request")
        clickFirst("Requests")
        clickFirst("Sketch Circle")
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
        firestore.collection("clubJoinRequests").document("sketch_$uid").update("status", "approved")
        firestore.collection("clubMemberships").document("sketch_$uid")
            .set(mapOf("membershipId" to "sketch_$uid", "clubId" to "sketch", "uid" to uid, "role" to "member", "status" to "active"))
        compose.waitForIdle()
        clickFirst("Sketch Circle")
        compose.onNodeWithContentDescription("Send").assertExists()
    }
}
