/*
 * Checks how a business handles table booking requests: it confirms one with a table label,
 * declines the other, and then finds the confirmed one under Upcoming. The outer rule turns
 * bookings on in the cafe's setup and makes a local account. That local account sends two requests
 * through FirebaseBusinessBookingRepository, then the cafe signs back in before MainActivity
 * starts. The click helper scrolls the first scrollable node to any text that is not yet composed.
 */
package com.drarara.app.ui.business

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseBusinessBookingRepository
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import com.drarara.app.ui.waitFor
import com.google.firebase.auth.FirebaseAuth
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BusinessBookingsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // A cafe taking table bookings gets two requests from a customer, then signs back in.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            val cafe = TestAccounts.business("lakecafe@example.org", "Lake Cafe", "lakecafe")
            val auth = FirebaseAuthRepository(context, AndroidSessionStore(context))
            // Runs setup again on the copied profile with booking on and 4 online tables, while
            // the business just made is still the current account.
            auth.completeBusinessSetup(cafe.copy(tableBookingEnabled = true, onlineBookableTables = 4)) {}
            idle()
            // The local account is made next, so both requests below are sent as it.
            TestAccounts.local("asha@example.org", "Asha Verma", "asha")
            // The first request starts 3 × 3,600,000 ms, which is three hours, from now, and the
            // second starts one hour later, so both lie in the future.
            val start = System.currentTimeMillis() + 3 * 3_600_000L
            FirebaseBusinessBookingRepository().apply {
                // b1 is for 2 people with the note shown later as “Window seat”; b2 is for 5
                // people with no note.
                requestBooking("b1", cafe.ownerAccountId, start, 2, "Window seat") {}
                requestBooking("b2", cafe.ownerAccountId, start + 3_600_000L, 5, "") {}
            }
            idle()
            FirebaseAuth.getInstance().signOut()
            // Signs the business back in with the password that TestAccounts.signUp set.
            auth.signInWithEmail("lakecafe@example.org", "secret123") {}
            idle()
        }
    }).around(compose)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * index picks among nodes sharing a text. performScrollTo fails for nodes outside a scrollable
     * parent such as dialogs, so its failure is ignored. The click is sent as an OnClick semantics
     * action.
     */
    private fun click(text: String, index: Int = 0) {
        if (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
        }
        val node = compose.onAllNodesWithText(text)[index]
        runCatching { node.performScrollTo() }
        node.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }


    private fun tab(label: String) {
        compose.navItem(label).performClick()
        compose.waitForIdle()
    }

    @Test
    fun bookingRequestsAreConfirmedWithATableOrDeclined() {
        tab("Dashboard")
        click("Bookings")
        compose.waitFor("“Window seat”", 15_000)
        click("Confirm")
        click("Confirm Booking")
        // Confirming with an empty label must be refused with this message before a label is
        // typed.
        compose.onNodeWithText("Enter a table label (up to 20 letters/numbers) or choose Assign on arrival.").assertExists()
        compose.onNodeWithText("Table label").performTextInput("t4")
        click("Confirm Booking")
        compose.waitFor("Booking confirmed.", 15_000)
        click("Decline")
        compose.waitFor("Booking declined.", 15_000)
        click("Upcoming")
        // The label typed as t4 must come back upper-cased as Table T4 in the upcoming list.
        compose.waitFor("Table T4", 15_000)
    }
}
