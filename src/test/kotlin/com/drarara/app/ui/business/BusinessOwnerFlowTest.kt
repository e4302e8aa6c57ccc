/*
 * Drives a business owner's dashboard through MainActivity. It covers posts and flash stories with
 * photos, profile and handle edits, logo and cover uploads, gallery photos, stats, offers with an
 * approximate location, ad drafts, business cards and log-out. The outer rule makes a local
 * account and two businesses; the last business is the one signed in when the activity starts. The
 * first business holds the handle used in the taken-handle check, and the local account is the
 * customer who searches for the cafe. The helpers scroll to text not yet composed, click through
 * semantics actions, fill labelled fields, and answer the photo picker through Robolectric's
 * shadow activity.
 */
package com.drarara.app.ui.business

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drarara.app.MainActivity
import com.drarara.app.ui.PickedFiles
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.logIn
import com.drarara.app.ui.navItem
import com.drarara.app.ui.waitFor
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class BusinessOwnerFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.local("meera@example.org", "Meera Shah", "meera")
            TestAccounts.business("hillbakery@example.org", "Hill Bakery", "hillbakery")
            TestAccounts.business("lakecafe@example.org", "Lake Cafe", "lakecafe")
        }
    }).around(compose)

    /**
     * Only the first node with a scroll-to-node action is searched, so text inside a second list
     * is not reached this way.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
    /**
     * Scrolls only when no node with the text is composed yet, then clicks the first match through
     * OnClick rather than a touch.
     */
    private fun click(text: String) {
        if (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) scrollTo(text)
        val node = compose.onAllNodesWithText(text)[0]
        runCatching { node.performScrollTo() } // menus and dialogs don't scroll
        node.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
    /** Waits for a text while uploads prepare off the main thread. */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun replace(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)

    /**
     * The Dashboard item is tapped and the UI is left to settle before the next lookup.
     */
    private fun openDashboard() {
        compose.navItem("Dashboard").performClick()
        compose.waitForIdle()
    }

    /** Hands a small image the test wrote to the cache as the photo picker's answer. */
    private fun pickPhoto() {
        val uri = PickedFiles.uri(compose.activity, "pick.png")
        val activity = shadowOf(compose.activity)
        // Takes the intent of the last activity started for a result, so a click that opened the
        // picker must come first, and answers it with RESULT_OK and the picked URI as if the user
        // chose the file.
        val started = activity.nextStartedActivityForResult
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    @Test
    fun aPostAndAFlashStoryArePublishedWithPhotosAndShownOnTheDashboard() {
        openDashboard()
        compose.onNodeWithText("Lake Cafe").assertExists()
        // The empty-posts message must be there before the first post is made.
        scrollTo("Lake Cafe hasn't posted yet.")
        click("Create Post")
        type("Title", "Monsoon menu")
        type("Caption", "Hot chai and pakoras all week.")
        click("Add photo")
        pickPhoto()
        compose.onNodeWithText("Photo ready to publish.").assertExists()
        click("Publish Post")
        compose.waitFor("Post published.")
        scrollTo("Monsoon menu")
        click("Create Flash Story")
        click("Publish Flash Story")
        // Publishing a story without a caption is refused before the caption is typed.
        compose.onNodeWithText("Write a caption for your story.").assertExists()
        type("Caption", "Rain view from the terrace")
        click("Add photo")
        pickPhoto()
        click("Publish Flash Story")
        compose.waitFor("Flash story published.")
        scrollTo("Rain view from the terrace")
    }

    @Test
    fun theProfileSettingsAreSavedAndATakenHandleIsRefused() {
        openDashboard()
        click("Edit Business Profile")
        replace("About", "Lakeside coffee and snacks")
        click("Save profile")
        compose.waitFor("Business profile settings saved.")
        scrollTo("Lakeside coffee and snacks")
        click("Edit Business Profile")
        // The handle belongs to the first business made in the rule, so saving must be refused and
        // the form must stay open with its Save profile button.
        replace("Handle", "business@hillbakery")
        click("Save profile")
        compose.waitFor("This business handle is already taken.")
        compose.onNodeWithText("Save profile").assertExists()
    }

    @Test
    fun aSavedCityReachesCitysNew() {
        openDashboard()
        click("Edit Business Profile")
        replace("City", "Jaipur")
        click("Save profile")
        compose.waitFor("Business profile settings saved.")
        compose.navItem("City's New").performClick()
        // The saved city is expected to title the City's New feed as Jaipur's New.
        compose.waitFor("Jaipur's New")
    }

    @Test
    fun theLogoIsUploadedOnSaveAndShownOnTheDashboardAndToACustomer() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Polls up to 30 seconds for a node described as the cafe's logo; it is used on the
        // dashboard, in the search results and on the business page.
        val logoShown = { compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Lake Cafe logo").fetchSemanticsNodes().isNotEmpty() } }
        openDashboard()
        click("Edit Business Profile")
        click("Choose photo")
        pickPhoto()
        compose.waitFor("Replace photo")
        click("Save profile")
        compose.waitFor("Business profile settings saved.")
        // Scrolls the first list back to index 0 so the header holding the logo is composed.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToIndex(0) // the header
        logoShown()
        // Meera finds the cafe in Explore's search, its logo on the row and on its page.
        click("Logout")
        // Logs in as the local account made in the rule, after the business logged out.
        compose.logIn("meera@example.org")
        compose.navItem("Explore").performClick()
        // The search field is found as the node that accepts text, and its content is replaced
        // with the business name.
        compose.onNode(hasSetTextAction()).performTextReplacement("Lake Cafe")
        // The compose clock is moved on 500 ms before the results are checked for the logo.
        compose.mainClock.advanceTimeBy(500)
        logoShown()
        // Opens the business from its handle in the result row; substring matching lets the row
        // hold more text than the handle.
        compose.onNodeWithText("business@lakecafe", substring = true).performClick()
        compose.onNodeWithText("Follow").assertExists() // the customer's page
        logoShown()
    }

    @Test
    fun theCoverIsChangedAndAGalleryPhotoAddedAndRemoved() {
        openDashboard()
        // The cover button has only a content description, so it is reached by that and not by the
        // text-based helpers.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasContentDescription("Change cover photo"))
        compose.onNodeWithContentDescription("Change cover photo").performClick()
        // The first click opens the cover menu, and this one picks its item of the same name.
        click("Change cover photo")
        pickPhoto()
        compose.waitFor("New cover photo")
        click("Save")
        compose.waitFor("Business profile settings saved.")
        compose.onNodeWithContentDescription("Change cover photo").performClick()
        click("Remove cover photo") // offered only once a cover is saved
        compose.waitForIdle()
        click("Edit Business Profile")
        click("+ Add Photos")
        pickPhoto()
        compose.waitFor("Gallery updated.")
        // The gallery header counts photos against a limit of 12, so it reads 1/12 after one pick.
        scrollTo("Gallery (1/12)")
        click("Remove")
        // Removing the only photo saves the profile again, after which the empty-gallery message
        // must return.
        compose.waitFor("Business profile settings saved.")
        scrollTo("No photos yet.")
    }

    @Test
    fun statsAreShownForTheChosenPeriod() {
        openDashboard()
        click("Stats")
        // With no activity made, both the default period and This Month must show the empty state.
        compose.waitFor("No activity yet")
        click("This Month")
        compose.waitFor("No activity yet")
    }

    /** Types a day into the date picker's text mode, opened from the form's date field. */
    private fun pickDate(field: String, date: LocalDate) {
        click(field)
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        // The text field takes digits in MMddyyyy order with no separators: two-digit month,
        // two-digit day, four-digit year.
        compose.onNode(hasText("Date") and hasSetTextAction()).performTextReplacement(date.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        click("OK")
    }

    @Test
    fun anOfferPublishedWithAnApproximateLocationGivesDirectionsToIt() {
        val application = compose.activity.application
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse location is granted and a network fix at 24.5854, 73.7125 is simulated, so Use
        // Approx Location has a position without a permission prompt.
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 24.5854; longitude = 73.7125; time = System.currentTimeMillis() }
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        openDashboard()
        click("Create offer") // shown while the business has no offers; opens on the Offer kind
        type("Offer title", "Lunch deal")
        type("Caption", "20% off before 1 pm")
        click("Use Approx Location")
        // Removing the attached location must hide its line before it is attached again for
        // publishing.
        click("Remove")
        compose.onNodeWithText("Approximate location attached", substring = true).assertDoesNotExist()
        click("Use Approx Location")
        click("Publish Offer")
        compose.waitFor("Offer published.")
        compose.navItem("City's New").performClick()
        compose.onNode(hasText("Directions") and hasAnyAncestor(hasText("Lunch deal"))).performSemanticsAction(SemanticsActions.OnClick) // under the snackbar
        // Directions start a geo: URI, and the check ignores its query part. The test expects the
        // coordinates at two decimals: 24.5854 appears as 24.59 and 73.7125 as 73.71.
        assertEquals("geo:24.59,73.71", shadowOf(application).nextStartedActivity.data.toString().substringBefore("?"))
    }

    @Test
    fun anAdDraftIsCreatedWithItsReachPriceAndDatesAndStaysUnpaid() {
        // Start lies nine days ahead. The first end date, the day before it, makes a run from
        // today of nine days, beyond the 7-day limit.
        val start = LocalDate.now().plusDays(9)
        openDashboard()
        click("My Promotions")
        click("Create Ad Draft")
        compose.onNodeWithText("Add a title for your ad.").assertExists()
        type("Ad title", "Monsoon chai week")
        type("Caption", "Two for one, all week")
        click("Entire City")
        // Choosing Entire City must show its price of ₹699 in the option label.
        compose.onNodeWithText("Entire City · ₹699").assertExists()
        pickDate("End date", start.minusDays(1)) // nine days, from today
        click("Create Ad Draft")
        compose.waitFor("Promotions can run for up to 7 days.")
        pickDate("Start date", start) // after the end
        click("Create Ad Draft")
        // Waits for two copies of the message, the field's error and the refusal, since one alone
        // is already shown after the first.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("End date must be after the start date.").fetchSemanticsNodes().size == 2 } // the form's and the refusal's
        // Ending six days after the start gives a seven-day run, which is within the limit.
        pickDate("End date", start.plusDays(6))
        click("Create Ad Draft")
        compose.waitFor("Ad draft created.")
        scrollTo("Draft · Entire City · ₹699")
        var run: List<Any?>? = null
        // Reads every adCampaigns document straight from Firestore. The listener runs on the main
        // looper, which is idled before run is checked.
        FirebaseFirestore.getInstance().collection("adCampaigns").get().addOnSuccessListener { run = it.documents.map { d -> listOf(d.get("startAt"), d.get("endAt")) } }
        shadowOf(Looper.getMainLooper()).idle()
        // There must be exactly one campaign, and its bounds must be midnight UTC of the start and
        // end days with zero nanoseconds.
        val day = { date: LocalDate -> Timestamp(date.atStartOfDay(ZoneOffset.UTC).toEpochSecond(), 0) }
        assertEquals(listOf(listOf(day(start), day(start.plusDays(6)))), run)
    }

    @Test
    fun aBusinessCardIsRefusedIncompleteThenPublished() {
        openDashboard()
        click("My Promotions")
        click("Add business card")
        // Publishing the empty card comes first and must show the category error.
        click("Publish Free")
        scrollTo("Select a category.")
        type("Business name", "Lake Cafe")
        click("Cafe")
        type("Title", "Monsoon menu")
        type("Description", "Hot chai and pakoras by the lake")
        click("Publish Free")
        compose.waitFor("Business card published.")
    }

    @Test
    fun logOutReturnsToWelcome() {
        // The credential service is marked unavailable before the log-out, as in the logo test
        // that also logs out.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        openDashboard()
        click("Logout")
        compose.waitFor("Log in")
    }
}
