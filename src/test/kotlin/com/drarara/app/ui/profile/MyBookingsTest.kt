/*
 * A Robolectric test of the My Bookings list reached from the Profile tab. Its setup rule creates
 * a business account with table bookings switched on, then signs in a local customer who requests
 * a booking at that business through FirebaseBusinessBookingRepository. All of this runs before
 * the activity starts, so the list already holds one REQUESTED booking. The test then cancels it
 * from the UI and waits for the status to turn CANCELLED.
 */
package com.drarara.app.ui.profile

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.BusinessBookingResult
import com.drarara.app.model.BusinessBookingStatus
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseBusinessBookingRepository
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A cafe taking table bookings, and a customer who booked there through the callable, signed in.
@RunWith(RobolectricTestRunner::class)
class MyBookingsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val cafe = TestAccounts.business("lake.cafe@example.org", "Lake Cafe", "lakecafe")
            // Read while the cafe is the current user, before the customer account is created
            // next.
            val cafeUid = FirebaseAuth.getInstance().currentUser!!.uid
            FirebaseAuthRepository(context, AndroidSessionStore(context))
                .completeBusinessSetup(cafe.copy(tableBookingEnabled = true, onlineBookableTables = 4)) {}
            // Drains the main looper so the business setup completes before a second account is
            // created.
            shadowOf(Looper.getMainLooper()).idle()
            TestAccounts.local("meera.books@example.org", "Meera Shah", "meera_books")
            // The booking is for 3 hours from now (3 * 3_600_000 = 10_800_000 ms ahead), for 2
            // people, with an empty note, under id "b1".
            FirebaseBusinessBookingRepository().requestBooking("b1", cafeUid, System.currentTimeMillis() + 3 * 3_600_000, 2, "") {
                assertEquals(BusinessBookingResult.Success("b1", BusinessBookingStatus.REQUESTED), it)
            }
            // Drains the looper so the callback, and its assertion of Success with status
            // REQUESTED, runs inside before().
            shadowOf(Looper.getMainLooper()).idle()
        }
    }).around(compose)

    @Test
    fun myBookingsListsTheBookingAndCancelsIt() {
        compose.navItem("Profile").performClick()
        compose.onNodeWithText("My Bookings").performScrollTo().performClick()
        compose.onNodeWithText("Lake Cafe").assertExists()
        compose.onNodeWithText("REQUESTED").assertExists()
        compose.onNodeWithText("Cancel Booking").performClick()
        // Cancellation is asynchronous, so the test polls up to 5 seconds for the CANCELLED
        // status.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("CANCELLED").fetchSemanticsNodes().isNotEmpty() }
        // A cancelled booking no longer offers the cancel button.
        compose.onNodeWithText("Cancel Booking").assertDoesNotExist()
    }
}
