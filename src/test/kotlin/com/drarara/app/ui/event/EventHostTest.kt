/*
 * Tests the host side of events: Asha owns a public event, Lake cleanup, and a private one,
 * Rooftop dinner, and Ravi is her friend and holds a ticket. Seeding runs before the activity
 * launches and switches accounts by signing in, so its order matters. Asha creates both events,
 * Ravi signs in to accept the friend request and join the public event, and Asha signs in last.
 * The tests open an event from Profile's Hosting tab and check participant counts, check-in, CSV
 * export through a FileProvider share and the PDF failure path. They also check that an edited
 * venue notifies Ravi and that a second invite is refused.
 */
package com.drarara.app.ui.event

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.EventDraft
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseEventV1Repository
import com.drarara.app.model.FirebaseFriendRepository
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.LocalEventAccessType
import com.drarara.app.model.deterministicFriendRequestId
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.navItem
import com.drarara.app.ui.press
import com.drarara.app.ui.reach
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Asha hosts a public event Ravi joined and a private one; Ravi is her friend. */
@RunWith(RobolectricTestRunner::class)
class EventHostTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Set during seeding so a test can read Ravi's notification documents; it stays empty until
     * before() runs.
     */
    private var raviUid = ""

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val ravi = TestAccounts.local("ravi@example.org", "Ravi Mehta", "ravi_m")
            raviUid = ravi.userId
            val asha = TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
            val hour = 60 * 60 * 1000L
            val start = System.currentTimeMillis() + 24 * hour
            // A single loop creates both events with the same start, one for each access type.
            listOf("Lake cleanup" to LocalEventAccessType.Public, "Rooftop dinner" to LocalEventAccessType.Private).forEach { (title, access) ->
                val draft = EventDraft(title, "All welcome.", "Community", start, start + 2 * hour, "Udaipur", "Sector 5", "Gulab Bagh", "", access, true)
                FirebaseEventV1Repository().createEvent(asha, null, draft) {}
                idle()
            }
            // sendFriendRequest names only Ravi, so the request goes out from whichever account is
            // signed in at this point.
            FirebaseFriendRepository().sendFriendRequest(ravi.userId) {}
            signIn("ravi@example.org")
            // deterministicFriendRequestId rebuilds the request id from both user ids, so Ravi
            // accepts without reading the request back.
            FirebaseFriendRepository().acceptFriendRequest(deterministicFriendRequestId(asha.userId, ravi.userId)) {}
            var public = emptyList<LocalEvent>()
            // Ravi finds the event through Udaipur discovery. single() fails the setup unless
            // exactly one discoverable event comes back.
            FirebaseEventV1Repository().observeDiscoverableEvents("Udaipur", { public = it }, {})
            idle()
            FirebaseEventV1Repository().joinPublicEvent(public.single(), ravi, null) {}
            // Asha, signed in last, is the session the activity opens with.
            signIn("asha@example.org")
        }
    }).around(compose)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun signIn(email: String) {
        // Every seeded account signs in with the same password.
        FirebaseAuthRepository(context, AndroidSessionStore(context)).signInWithEmail(email, "secret123") {}
        idle()
    }

    /**
     * The path runs from Profile through Events, Open Events and the Hosting tab to the event card
     * with this title.
     */
    private fun openHosted(title: String) {
        compose.navItem("Profile").performClick()
        compose.click("Events")
        compose.click("Open Events")
        compose.click("Hosting")
        compose.click(title)
    }

    /** The chooser's inner ACTION_SEND, and the shared file's text. */
    private fun sharedFile(type: String): String {
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // type is the expected MIME type, such as text/csv.
        assertEquals(type, send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI must carry the app's FileProvider authority. Its last path segment names the
        // file under cacheDir/event_exports, which is read back.
        assertEquals("com.drarara.app.fileprovider", uri.authority)
        return File(context.cacheDir, "event_exports/${uri.lastPathSegment}").readText()
    }

    @Test
    fun theHostSeesParticipantsChecksThemInAndExportsTheList() {
        openHosted("Lake cleanup")
        // Before check-in the counts are one join and one ticket from Ravi, none checked in and
        // one still to check in.
        compose.onNodeWithText("1 joined · 1 tickets · 0 checked in · 1 to check in").assertExists()
        compose.click("Participants")
        compose.onNodeWithText("Ravi Mehta").assertExists()
        compose.click("Check In")
        // Check-in moves Ravi from "to check in" to "checked in".
        compose.onNodeWithText("1 joined · 1 tickets · 1 checked in · 0 to check in").assertExists()
        compose.click("Export CSV")
        val csv = sharedFile("text/csv").lines()
        assertEquals("Ticket Number,Participant Name,Handle,Account Type,Joined At,Status,Checked In", csv[0])
        // Row 1 is Ravi's row. Its last column is quoted and reads Yes after the check-in.
        assertTrue(csv[1], csv[1].contains("Ravi Mehta") && csv[1].endsWith("\"Yes\""))
        // Robolectric draws no PdfDocument (its native part is missing), so on this host the PDF
        // export takes its failure branch: a message and nothing shared.
        compose.mainClock.advanceTimeBy(10_000)
        compose.click("Export PDF")
        compose.onNodeWithText("PDF export could not start.").assertExists()
        assertNull(shadowOf(compose.activity).nextStartedActivity)
    }

    @Test
    fun aNewVenueNotifiesWhoJoined() {
        openHosted("Lake cleanup")
        compose.click("Edit")
        // reach scrolls the edit form to Venue. The field is then found by its current text, Gulab
        // Bagh, which was set when seeding.
        compose.reach("Venue")
        compose.onNodeWithText("Gulab Bagh").performTextReplacement("Fateh Sagar ghat")
        compose.press("Save changes")
        compose.onNodeWithText("Event updated.").assertExists()
        // Notices are stored under userNotifications/{uid}/items. Ravi joined the event, so the
        // venue edit must leave one titled Event details updated there.
        val notices = FirebaseFirestore.getInstance().collection("userNotifications").document(raviUid).collection("items").get().result
        assertTrue(notices.documents.any { it.getString("title") == "Event details updated" })
    }

    @Test
    fun aFriendIsInvitedToMyPrivateEventOnce() {
        openHosted("Rooftop dinner")
        compose.click("Invite")
        compose.onNodeWithText("Invite sent to Ravi Mehta.").assertExists()
        // Advancing 10 s lets the first message go before the second Invite, so the asserted text
        // belongs to the repeat.
        compose.mainClock.advanceTimeBy(10_000)
        compose.click("Invite")
        compose.onNodeWithText("This invite is already pending.").assertExists()
    }
}
