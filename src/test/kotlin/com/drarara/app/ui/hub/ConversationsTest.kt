/*
 * Tests a friend's conversations in MainActivity after HubPeople.friends() prepares the scenario
 * before launch. Helpers open the Messages tab or the friend's chat and wait for idle. anaCalls
 * switches the Firebase session to the friend, starts a voice call through
 * FirebaseFriendRepository and switches back, so the app faces an incoming call. The tests cover
 * search and section tabs, sending and refused messages, unread counts and bell notifications, and
 * reaching a chat from Explore. They also cover outgoing and incoming calls and an expired call,
 * reading the callRequests collection in Firestore to check the statuses the app wrote.
 */
package com.drarara.app.ui.hub

import android.Manifest
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drarara.app.MainActivity
import com.drarara.app.model.CallActionResult
import com.drarara.app.model.FirebaseFriendRepository
import com.drarara.app.model.deterministicFriendRequestId
import com.drarara.app.model.deterministicFriendshipPairId
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Meera's conversations: her friend Ana (who wrote first), from the Messages tab. */
@RunWith(RobolectricTestRunner::class)
class ConversationsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { HubPeople.friends() }
    }).around(compose)

    private fun openMessages() {
        compose.navItem("Messages").performClick()
        compose.waitForIdle()
    }

    private fun openAna() {
        openMessages()
        compose.onNodeWithText("Ana Costa").performClick()
        compose.waitForIdle()
    }

    private fun said(text: String) = compose.onAllNodesWithText(text)[0].assertExists()

    // Ana, on her own phone, calls Meera, who has the app open; [then] gets the call's id.
    private fun anaCalls(then: (String) -> Unit = {}) {
        // The app user's uid is read before switching accounts, because after signIn currentUser
        // is the friend; the two uids together address the friendship the call belongs to.
        val meera = FirebaseAuth.getInstance().currentUser!!.uid
        HubPeople.signIn("ana@example.org")
        FirebaseFriendRepository().startVoiceCall(deterministicFriendshipPairId(meera, FirebaseAuth.getInstance().currentUser!!.uid)) {
            // The cast fails the test if the call could not be started, and the id reaches then
            // only on success.
            then((it as CallActionResult.Success).call.callId)
        }
        // Signing back in restores the app's user, and waitForIdle gives the app time to pick up
        // the incoming call before the test looks for it.
        HubPeople.signIn("meera@example.org")
        compose.waitForIdle()
    }

    @Test
    fun conversationsAreListedBySectionAndSearched() {
        openMessages()
        compose.onNodeWithText("Ana Costa").assertExists()
        // The search matches names, handles and the last message, ignoring case.
        compose.onNodeWithText("Search chats").performTextInput("lake")
        // Nothing about this conversation matches lake, so the friend's row disappears.
        compose.onNodeWithText("Ana Costa").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextReplacement("UDAIPUR")
        compose.onNodeWithText("Ana Costa").assertExists()
        compose.onNode(hasSetTextAction()).performTextClearance()
        // These tab labels carry counts, so the scenario has no clubs or groups; each tab shows
        // its empty state or heading.
        compose.onNodeWithText("Clubs 0").performClick()
        compose.onNodeWithText("No club chats yet").assertExists()
        compose.onNodeWithText("Groups 0").performClick()
        compose.onNodeWithText("My Groups").assertExists()
    }

    @Test
    fun aFriendsChatIsReadAndAnsweredAndARudeMessageRefused() {
        openMessages()
        // The unread marker is checked before the chat opens, because opening it marks it read.
        compose.onNodeWithText("1 new").assertExists()
        openAna()
        compose.onNodeWithText("Welcome to Udaipur!").assertExists()
        compose.onNodeWithText("Message").performTextInput("Hello Ana")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForIdle()
        // After Send the text must appear in the chat.
        compose.onNodeWithText("Hello Ana").assertExists()
        // The safety validator refuses it; the draft stays for another try.
        compose.onNodeWithText("Message").performTextInput("shut up")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForIdle()
        said("Please keep messages respectful.")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForIdle()
        // Opening the chat marked it read.
        compose.onNodeWithText("1 new").assertDoesNotExist()
        compose.onNodeWithText("Hello Ana").assertExists()
    }

    @Test
    fun aFriendsNewMessageShowsInHomesBellAndOpensTheirChat() {
        // Unread: Ana's acceptance of Meera's request, and her message.
        compose.onNode(hasContentDescription("Notifications") and hasText("2")).performClick()
        // Tapping the notification opens the sender's chat, shown by the earlier message and the
        // Voice call action.
        compose.onNodeWithText("Ana Costa sent you a message").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Welcome to Udaipur!").assertExists()
        compose.onNodeWithContentDescription("Voice call").assertExists()
    }

    @Test
    fun aMessageInHomesBellIsMarkedReadAndTheNextOneByMarkAllRead() {
        val meera = FirebaseAuth.getInstance().currentUser!!.uid
        compose.onNodeWithContentDescription("Notifications").performClick()
        // Picks the Mark read button inside that notification's own row, since other rows can
        // carry one too.
        compose.onNode(hasText("Mark read") and hasAnyAncestor(hasText("Ana Costa sent you a message"))).performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Ana Costa sent you a message").assertDoesNotExist()
        HubPeople.signIn("ana@example.org")
        // A new message is sent from the friend's session through the repository, so a fresh
        // unread notification must appear once the user's session is back.
        FirebaseFriendRepository().sendMessage(deterministicFriendshipPairId(meera, FirebaseAuth.getInstance().currentUser!!.uid), "See you at the lake") {}
        HubPeople.signIn("meera@example.org")
        compose.waitForIdle()
        compose.onNodeWithText("Ana Costa sent you a message").assertExists()
        // Mark all read clears this second notification without opening it.
        compose.onNodeWithText("Mark all read").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Ana Costa sent you a message").assertDoesNotExist()
    }

    @Test
    fun aFriendFoundInExploresSearchIsMessagedInTheirChat() {
        compose.navItem("Explore").performClick()
        // The search field is the only node with a set-text action on Explore, or onNode would
        // fail.
        compose.onNode(hasSetTextAction()).performTextReplacement("@ana_costa")
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        compose.onNodeWithText("Message").performClick()
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Voice call").assertExists()
    }

    @Test
    fun aVoiceCallToAFriendRingsAndIsCancelled() {
        // The microphone permission is granted up front so placing the call does not stop at a
        // permission request.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openAna()
        compose.onNodeWithContentDescription("Voice call").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Calling Ana Costa...").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Calling Ana Costa...").assertDoesNotExist()
        said("Call cancelled.")
    }

    @Test
    fun aFriendsCallRingsAndIsDeclinedOrAnsweredIntoTheirChat() {
        // The friend calls twice. The first call is declined; the second is answered, connected
        // and ended from the chat.
        anaCalls()
        compose.onNodeWithText("Ana Costa is calling...").assertExists()
        compose.onNodeWithText("Decline").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Ana Costa is calling...").assertDoesNotExist()
        anaCalls()
        compose.onNodeWithText("Answer").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Ana Costa is calling...").assertDoesNotExist()
        compose.onNodeWithText("Connected").assertExists()
        compose.onNodeWithText("End Call").performClick()
        compose.waitForIdle()
        said("Audio call ended.")
        compose.onNodeWithContentDescription("Voice call").assertExists()
        // Ana's screen follows the call: the first was declined, the second connected, then ended.
        val calls = FirebaseFirestore.getInstance().collection("callRequests").get().result.documents
        // Compared as a set, so the order of the documents does not matter, but both statuses must
        // be present.
        assertEquals(setOf("declined", "ended"), calls.map { it.getString("status") }.toSet())
    }

    @Test
    fun aCallAnsweredWhileAnotherFriendsChatIsOpenConnectsInTheCallersChat() {
        val meera = FirebaseAuth.getInstance().currentUser!!.uid
        // The request goes out from whichever account is signed in after TestAccounts.local; the
        // user then signs back in and accepts it by the id built from the sender's and receiver's
        // uids.
        val bob = TestAccounts.local("bob@example.org", "Bob Lee", "bob_lee").userId
        FirebaseFriendRepository().sendFriendRequest(meera) {}
        HubPeople.signIn("meera@example.org")
        FirebaseFriendRepository().acceptFriendRequest(deterministicFriendRequestId(bob, meera)) {}
        openMessages()
        // With another friend's chat open, the incoming call must still connect in the caller's
        // chat.
        compose.onNodeWithText("Bob Lee").performClick()
        // Ana calls while Bob's chat is open; Answer opens her chat on the call.
        anaCalls()
        compose.onNodeWithText("Answer").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Connected").assertExists()
        compose.onNodeWithText("End Call").performClick()
        compose.waitForIdle()
        said("Audio call ended.")
    }

    @Test
    fun aFriendsCallPastItsTimeoutIsMarkedMissedInsteadOfRinging() {
        // Ana called, then her phone went off; her call timed out a minute ago, unanswered.
        anaCalls { callId ->
            FirebaseFirestore.getInstance().collection("callRequests").document(callId)
                .update("expiresAt", Timestamp(Date(System.currentTimeMillis() - 60_000)))
        }
        // The expiry is moved a minute into the past inside the callback given to anaCalls, so the
        // app must not ring for it.
        compose.onNodeWithText("Ana Costa is calling...").assertDoesNotExist()
        val calls = FirebaseFirestore.getInstance().collection("callRequests").get().result.documents
        // A list rather than a set, so exactly one call document must exist, and it must be marked
        // missed.
        assertEquals(listOf("missed"), calls.map { it.getString("status") })
    }
}
