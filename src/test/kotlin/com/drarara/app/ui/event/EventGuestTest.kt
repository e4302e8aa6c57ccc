/*
 * Drives MainActivity through Compose on Robolectric with Asha signed in as a guest at events
 * another local account hosts. Before the activity starts, the outer rule creates two accounts and
 * has Ravi create four events a day ahead: two public, one of them in Jaipur, and two private. It
 * invites Asha to each private one and then signs Asha in. Each repository call is followed by
 * idling the main looper, so its queued work runs before the next step. The tests reach discovery,
 * tickets, invites and the notification bell from the UI and assert on visible text.
 */
package com.drarara.app.ui.event

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.EventDraft
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseEventV1Repository
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.LocalEventAccessType
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.navItem
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Asha, signed in, meets Ravi's events: a public one to discover and join, one in Jaipur seen on his
 * profile, private ones she is invited to.
 */
@RunWith(RobolectricTestRunner::class)
class EventGuestTest {
    /**
     * This rule is not annotated itself. It runs only as the inner rule of the chain below, after
     * seeding.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * In the RuleChain, the seeding before() runs first and the compose rule launches the activity
     * afterwards. The app's first screen therefore already sees the events and Asha's session.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val asha = TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
            val ravi = TestAccounts.local("ravi@example.org", "Ravi Mehta", "ravi_m")
            val events = FirebaseEventV1Repository()
            // One hour is 3,600,000 ms. Every event starts 24 hours from now and lasts 2 hours, so
            // all four are still upcoming while the test runs.
            val hour = 60 * 60 * 1000L
            // The city defaults to Udaipur; only Desert walk is placed in Jaipur.
            fun create(title: String, access: LocalEventAccessType, city: String = "Udaipur") {
                val start = System.currentTimeMillis() + 24 * hour
                val draft = EventDraft(title, "All welcome.", "Community", start, start + 2 * hour, city, "Sector 5", "Gulab Bagh", "", access, true)
                events.createEvent(ravi, null, draft) {}
                // Idling after each create lets that write's queued work run before the next event
                // is made.
                idle()
            }
            create("Sunrise yoga", LocalEventAccessType.Public)
            create("Desert walk", LocalEventAccessType.Public, "Jaipur")
            create("Rooftop dinner", LocalEventAccessType.Private)
            create("Board games night", LocalEventAccessType.Private)
            // The observer fills hosted with Ravi's events once the looper idles. Only the events
            // that are not public get an invite for Asha.
            var hosted = emptyList<LocalEvent>()
            events.observeHostedEvents({ hosted = it }, {})
            idle()
            hosted.filter { !it.isPublic }.forEach { event ->
                events.inviteToPrivateEvent(event, FriendPublicProfile(asha.userId, asha.fullName, asha.username, "", "Udaipur", "", "user")) {}
                idle()
            }
            // Signing Asha in last makes hers the session the activity starts with.
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            FirebaseAuthRepository(context, AndroidSessionStore(context)).signInWithEmail("asha@example.org", "secret123") {}
            idle()
        }
    }).around(compose)

    /**
     * Runs every task queued on Robolectric's main looper. Seeding calls this after each
     * repository call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The hub opens behind the create form; leaving the form shows Discover.
    private fun openEvents(tab: String) {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Event").performClick()
        compose.waitForIdle()
        // Takes the first scrollable node and scrolls the create form until Cancel is in view.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Cancel"))
        // Matching the text and a click action together picks the button rather than any other
        // node reading Cancel. OnClick is invoked through semantics instead of a touch.
        compose.onNode(hasText("Cancel") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // tab is a hub tab label, such as Discover or Invites.
        compose.click(tab)
    }

    @Test
    fun publicEventsAreDiscoveredAndOpened() {
        openEvents("Discover")
        // Private events do not appear in Discover.
        compose.onNodeWithText("Rooftop dinner").assertDoesNotExist()
        compose.click("Sunrise yoga")
        // The host line joins name and handle with a middle dot; the substring match allows other
        // text around it.
        compose.onNodeWithText("Ravi Mehta · ravi_m", substring = true).assertExists()
        compose.onNodeWithText("Join public event").assertExists()
    }

    @Test
    fun aPublicEventIsJoinedAndItsTicketShared() {
        openEvents("Discover")
        compose.click("Sunrise yoga")
        compose.click("Join public event")
        compose.onNodeWithText("Joined. Your ticket is ready.").assertExists()
        compose.click("Share ticket")
        // Sharing starts a chooser. Its EXTRA_INTENT holds the ACTION_SEND, whose text must name
        // the event.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Sunrise yoga"))
        compose.click("Close")
        // Ravi cancels it after she joined: her ticket follows.
        FirebaseFirestore.getInstance().collection("events").whereEqualTo("title", "Sunrise yoga").get().result
            .documents.single().reference.update("status", "cancelled")
        // After the status write, My tickets must show the ticket as Cancelled, not as ready.
        compose.click("My tickets")
        compose.onNodeWithText("Joined · ticket ready").assertDoesNotExist()
        compose.onNodeWithText("Cancelled").assertExists()
        compose.click("Sunrise yoga")
        // Opening the card shows the ticket carrying Asha's name and handle.
        compose.onNodeWithText("TICKET").assertExists()
        compose.onNodeWithText("Asha Verma · @asha_local").assertExists()
        compose.onAllNodesWithText("Cancelled").assertCountEquals(2) // the card's and the ticket's
    }

    // An event in no list of hers opens from Ravi's profile, and only then: a later visit to Events shows no event.
    @Test
    fun anotherCitysEventOpensFromItsHostsProfileOnce() {
        // Navigation goes to Explore to find Ravi by handle.
        compose.navItem("Explore").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("@ravi_m")
        // Advancing the test clock 500 ms lets the search for the typed handle settle before its
        // result is clicked.
        compose.mainClock.advanceTimeBy(500)
        compose.click("Ravi Mehta")
        compose.click("Desert walk")
        compose.onNodeWithText("Join public event").assertExists()
        compose.click("Close")
        compose.navItem("Profile").performClick()
        compose.click("Events")
        compose.click("Open Events")
        // The check is that Desert walk's detail, with its join button, does not open from the
        // hub.
        compose.onNodeWithText("Join public event").assertDoesNotExist()
    }

    @Test
    fun invitesToPrivateEventsAreAcceptedOrDeclined() {
        openEvents("Invites")
        // Seeding left an invite for Asha on both private events.
        compose.onAllNodesWithText("PRIVATE INVITE").assertCountEquals(2)
        // Open shows the private event, not yet joined, as the other lists do.
        compose.onAllNodesWithText("Open")[0].performClick()
        compose.waitForIdle()
        compose.onNodeWithText("PRIVATE EVENT").assertExists()
        compose.click("Close")
        // Accepting the first invite issues a ticket. Declining the remaining one then empties the
        // list, so My tickets counts only the accepted event.
        compose.onAllNodesWithText("Accept")[0].performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Invite accepted. Ticket generated.").assertExists()
        compose.onAllNodesWithText("Decline")[0].performClick()
        compose.waitForIdle()
        compose.onNodeWithText("No invites to private events.").assertExists()
        compose.click("My tickets")
        compose.onAllNodesWithText("Joined · ticket ready").assertCountEquals(1)
    }

    @Test
    fun anInviteInHomesBellOpensTheEventsInvites() {
        // The bell lists one notice per invite. Opening the first must land on a screen showing
        // both invites.
        compose.onNodeWithContentDescription("Notifications").performClick()
        compose.onAllNodesWithText("ravi_m invited you")[0].performClick()
        compose.waitForIdle()
        compose.onAllNodesWithText("PRIVATE INVITE").assertCountEquals(2)
    }
}
