/*
 * Drives the app from launch through a customer's view of two businesses, using Compose UI tests
 * under Robolectric. The rule chain seeds Firebase before the activity starts: two businesses with
 * booking settings, flash stories, posts and a neighbour's free place, with Meera's account
 * created last. The `open` helper reaches a profile by searching Explore and tapping the handle
 * line. Each test then checks one area against that seeded data: following and the gallery,
 * booking, offers and posts, messaging, story replies, sharing, and the owner's Stats fed by a
 * customer's actions.
 */
package com.drarara.app.ui.business

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.IntentCompat
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessPostDraft
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.logIn
import com.drarara.app.ui.logOut
import com.drarara.app.ui.navItem
import com.drarara.app.ui.waitFor
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A customer's view of a business, from the app's start: Lake Bistro (a restaurant taking table
 * bookings, with a gallery photo, a flash story, a post and an offer) and Lake Books (a shop, which
 * cannot take them) are in Udaipur; Meera finds them through Explore.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class BusinessProfileTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * `outerRule(...).around(compose)` makes `before()` finish all seeding before `MainActivity`
     * launches. The app therefore starts with the businesses, posts and accounts already stored.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            bookingBusiness("bistro@example.org", "Lake Bistro", "lakebistro", "Restaurant")
            // Reads back the business just set up by `bookingBusiness`. The `!!` fails the whole
            // setup if no active business profile is found.
            val bistro = FirebaseAuthRepository(context, AndroidSessionStore(context)).loadActiveBusinessProfile()!!
            // Fixed category and visibility, with the current time as its timestamp. The same
            // story is copied for Lake Books below, changing only its id, author and text.
            val story = LocalMoment(
                "story-1", bistro.ownerAccountId, "Lake Bistro", "lakebistro", "L", "Tonight: live music", null, "Udaipur", "Sector 5",
                LocalMomentCategory.FoodCafe, MomentVisibility.Public, "now", System.currentTimeMillis(), 0, 0, false, false,
            )
            FirebaseContentRepository().publishBusinessFlashStory(bistro, story) {}
            // The composer marks an offer by its category alone.
            for ((title, caption, category) in listOf(Triple("Thali lunch", "Rajasthani thali every noon", "Restaurant"), Triple("Lunch deal", "20% off thali before 1 pm", "Restaurant"), Triple("Monsoon special", "Mango lassi with every thali", "Offer"))) {
                FirebaseContentRepository().publishBusinessPost(bistro, BusinessPostDraft(category = category, title = title, caption = caption, tags = emptyList(), city = "Udaipur", neighborhood = "Sector 5", location = null)) {}
            }
            // Also gets table booking enabled by `bookingBusiness`, but its "Shop" category is
            // expected to hide "Book a Table". Customer messages are turned off for it, which the
            // message and reply tests check.
            bookingBusiness("books@example.org", "Lake Books", "lakebooks", "Shop", allowCustomerMessages = false)
            val books = FirebaseAuthRepository(context, AndroidSessionStore(context)).loadActiveBusinessProfile()!!
            FirebaseContentRepository().publishBusinessFlashStory(books, story.copy(id = "story-2", authorId = books.ownerAccountId, authorName = "Lake Books", text = "New arrivals")) {}
            // Ravi's place is a `BusinessCard` published as a local place, not a business. The
            // Directions check at the end of the Stats test relies on that difference.
            ravi = TestAccounts.local("ravi@example.org", "Ravi Mehta", "ravi")
            FirebaseContentRepository().publishLocalPlace(ravi, BusinessCard("ravi-tea", ravi.userId, "Ravi's Tea", "Cafe", "Chai corner", "Masala chai all day", "", "Udaipur", "Sector 5", "", "City", 15_000, false, "Free Listing", 0, "Active", "Today")) {}
            // In `ClubsFlowTest`, `TestAccounts.local` leaves the new account as Firebase's
            // current user. Creating Meera last therefore makes her the user the app opens with.
            TestAccounts.local("meera@example.org", "Meera Shah", "meera")
        }
    }).around(compose)

    /**
     * A getter, so each use fetches the application context again rather than holding one.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var ravi: UserProfile // a local person, whose place is no business's

    // The owner's settings ask for online table bookings, give opening hours and add a gallery photo.
    private fun bookingBusiness(email: String, name: String, handle: String, category: String, allowCustomerMessages: Boolean = true) {
        // Ends by idling the main looper, so callbacks posted by the setup run before the caller
        // reads the profile back.
        val profile = TestAccounts.business(email, name, handle, category)
        // The callback is ignored. Only the stored profile matters to the tests, including its
        // `business@<handle>` handle, four bookable tables, opening hours and a single gallery
        // URL.
        FirebaseAuthRepository(context, AndroidSessionStore(context)).completeBusinessSetup(
            profile.copy(
                businessHandle = "business@$handle", tableBookingEnabled = true, onlineBookableTables = 4,
                openingHours = "9 am - 10 pm", allowCustomerMessages = allowCustomerMessages,
                galleryUrls = listOf("https://firebasestorage.googleapis.com/v0/b/app/o/$handle.jpg"),
            )
        ) {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches Explore for a business name and taps its handle. This works only because each
     * seeded handle equals the name lowercased with spaces removed.
     */
    private fun open(name: String) {
        compose.navItem("Explore").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(name)
        // The test clock is paused, so time is advanced by hand before looking for the search
        // result.
        compose.mainClock.advanceTimeBy(500)
        // Example: "Lake Bistro" becomes "business@lakebistro", which matches the
        // `business@$handle` that `bookingBusiness` stored for handle "lakebistro".
        compose.onNodeWithText("business@" + name.lowercase().replace(" ", ""), substring = true).performClick()
    }

    @Test
    fun followSeeStoriesAndGalleryThenUnfollowWhereBookingFollowsTheCategory() {
        open("Lake Bistro")
        compose.onNodeWithText("Book a Table").assertExists()
        // Before following, the bistro's flash story is not shown on the profile.
        compose.onNodeWithText("Tonight: live music").assertDoesNotExist()
        compose.onNodeWithText("Follow").performClick()
        compose.onNodeWithText("Following").assertExists()
        // Following raises the count to 1. Unfollowing later brings the About tab back to "0".
        compose.onNodeWithText("1").assertExists() // the About tab's Followers
        compose.onNodeWithText("Tonight: live music").assertExists()
        compose.onNodeWithText("Photos").performClick()
        // The gallery tile carries no text (its photo cannot load here): the page's one such clickable.
        compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        // "1 / 1" is the viewer's position among the single seeded gallery URL. It disappears once
        // the viewer is closed.
        compose.onNodeWithText("1 / 1").assertExists()
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText("1 / 1").assertDoesNotExist()
        compose.onNodeWithText("Following").performClick()
        compose.onNodeWithText("Follow").assertExists()
        compose.onNodeWithText("Tonight: live music").assertDoesNotExist()
        compose.onNodeWithText("About").performClick()
        compose.onNodeWithText("0").assertExists()
        compose.onNodeWithText("9 am - 10 pm").assertExists()

        open("Lake Books")
        // The gallery shows once the directory entry has loaded: only then is the booking rule read.
        compose.onNodeWithText("Photos").performClick()
        compose.onNodeWithText("Gallery").assertExists()
        compose.onNodeWithText("Book a Table").assertDoesNotExist()
        compose.onNodeWithText("Message").assertDoesNotExist() // its owner turned customer messages off
    }

    // At the class's 400dp width the dialog's window is measured at the platform's preferred dialog
    // width and again at its own: Robolectric, which never draws that window, leaves its multi-line
    // fields a layout pending and Compose never gets idle. At 320dp it is measured once.
    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    fun bookATableThenSeeItUnderMyBookings() {
        open("Lake Bistro")
        // Replaces the whole content of the text field whose text matches the label, so typing a
        // second date overwrites the first.
        fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
        compose.onNodeWithText("Book a Table").performClick()
        compose.onNodeWithText("Send Request").performClick()
        // An empty date and time is rejected before any format check.
        compose.onNodeWithText("Please enter date and time.").assertExists()
        // Month 13 and day 45 pass the empty check but fail date parsing, which gives the second
        // error.
        type("Date (YYYY-MM-DD)", "2030-13-45")
        type("Time (HH:MM)", "19:30")
        compose.onNodeWithText("Send Request").performClick()
        compose.onNodeWithText("Please enter a valid date and time.").assertExists()
        // Tomorrow as yyyy-MM-dd (now plus 86,400,000 ms, one day), keeping the 19:30 already
        // typed. `Locale.US` keeps the digits ASCII whatever the device locale.
        type("Date (YYYY-MM-DD)", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() + 86_400_000)))
        compose.onNodeWithText("Send Request").performClick()
        compose.mainClock.advanceTimeBy(5_000) // the first message goes first
        compose.onNodeWithText("Booking requested.").assertExists()
        // The request dialog has closed once its title is gone.
        compose.onNodeWithText("Request Booking").assertDoesNotExist()
        compose.onNodeWithText("My Bookings").performClick()
        compose.onNodeWithText("REQUESTED").assertExists()
    }

    @Test
    fun offersAndPostsOfTheBusiness() {
        open("Lake Bistro")
        // On the Offers tab, both the "Offer" post and "Lunch deal" show, while the plain "Thali
        // lunch" post does not.
        compose.onNodeWithText("Offers").performClick()
        compose.onNodeWithText("Lunch deal").assertExists()
        compose.onNodeWithText("Monsoon special").assertExists()
        compose.onNodeWithText("Thali lunch").assertDoesNotExist()
        // The Posts tab lists posts of both kinds, so "Lunch deal" appears there as well.
        compose.onNodeWithText("Posts").performClick()
        compose.onNodeWithText("Recent Posts").assertExists()
        compose.onNodeWithText("Thali lunch").assertExists()
        compose.onNodeWithText("Lunch deal").assertExists()
    }

    @Test
    fun aCustomersSearchViewLikeSaveAndDirectionsOfAnOfferShowInTheOwnersStats() {
        // Snapshot of the analytics log, so the later check reads only events logged during this
        // test.
        val logged = FirebaseAnalytics.getInstance(context).loggedEvents.size
        compose.navItem("Explore").performClick()
        // Opened from the Explore feed, not from a search. This gives the Explore share in the
        // owner's Stats.
        compose.onNodeWithText("Lunch deal").performClick() // the bistro's offer, in the viewer
        compose.onNodeWithText("Like").performClick()
        compose.onNodeWithText("Back").performClick()
        open("Lake Bistro") // from a search
        compose.navItem("City's New").performClick()
        // Restricts a match to nodes inside the card that shows "Lunch deal", since other cards
        // carry the same Save and Directions labels.
        val lunchDeal = hasAnyAncestor(hasText("Lunch deal"))
        compose.onNode(hasContentDescription("Save") and lunchDeal).performClick()
        // The save comes back through the saved-posts listener, which may land a frame later.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Remove from saved") and lunchDeal).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription("Remove from saved") and lunchDeal).assertExists()
        compose.onNode(hasText("Directions") and lunchDeal).performClick()
        assertEquals(
            listOf("search_completed", "business_open", "directions_opened"),
            FirebaseAnalytics.getInstance(context).loggedEvents.drop(logged).map { it.first }.filter { it in setOf("search_completed", "business_open", "directions_opened") },
        )
        // Directions on Ravi's place, which is no business's. The query below expects no business
        // analytics event for his uid.
        compose.onNode(hasText("Directions") and hasAnyAncestor(hasText("Chai corner"))).performClick()
        var raviEvents: List<Any>? = null
        // The listener fires on the main looper. If it never runs, `raviEvents` stays null and the
        // assertion fails.
        FirebaseFirestore.getInstance().collection("businessAnalyticsEvents").whereEqualTo("businessUid", ravi.userId).get()
            .addOnSuccessListener { raviEvents = it.documents }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Any>(), raviEvents)
        // Meera logs out; the bistro's owner logs in and opens Stats.
        compose.logOut()
        compose.logIn("bistro@example.org")
        compose.navItem("Dashboard").performClick()
        compose.onNodeWithText("Stats").performClick()
        // Each KPI label must sit next to a value of "1".
        for (kpi in listOf("Profile views", "Likes", "Saves", "Directions", "In search")) compose.onNode(hasText(kpi) and hasAnySibling(hasText("1"))).assertExists()
        // The labels match 2 of 3 and 1 of 3 rounded. 2/3 is 66.7%, shown as 67%, and 1/3 is
        // 33.3%, shown as 33%.
        compose.onNode(hasText("Search") and hasAnySibling(hasText("67% (2)"))).assertExists()
        compose.onNode(hasText("Explore") and hasAnySibling(hasText("33% (1)"))).assertExists()
        // The offer's view, like, save and directions: 1 + 2 + 4 + 4.
        compose.onNode(hasText("Lunch deal") and hasText("Engagement score")).assert(hasText("11"))
    }

    @Test
    fun messageTheBusiness() {
        open("Lake Bistro")
        compose.onNodeWithText("Message").performClick()
        // The Message button is expected to land on the Messages tab, selected, with a
        // conversation naming Lake Bistro.
        compose.onNode(hasText("Messages") and SemanticsMatcher.expectValue(SemanticsProperties.Selected, true)).assertExists()
        compose.onNodeWithText("Lake Bistro", substring = true).assertExists()
    }

    @Test
    fun replyToABusinessStoryOpensItsChatUnlessItsOwnerTurnedCustomerMessagesOff() {
        open("Lake Books")
        compose.onNodeWithText("Follow").performClick()
        compose.onNodeWithText("New arrivals").performClick()
        compose.onNodeWithText("Reply").performClick()
        // Lake Books has `allowCustomerMessages = false`, so the reply shows this text and
        // Messages stays unselected.
        compose.waitFor("Customer messaging is not enabled for this business.")
        compose.onNode(hasText("Messages") and SemanticsMatcher.expectValue(SemanticsProperties.Selected, true)).assertDoesNotExist()
        open("Lake Bistro")
        compose.onNodeWithText("Follow").performClick()
        compose.onNodeWithText("Tonight: live music").performClick()
        compose.onNodeWithText("Reply").performClick()
        // The bistro allows messages, so the same reply switches to the Messages tab.
        compose.onNode(hasText("Messages") and SemanticsMatcher.expectValue(SemanticsProperties.Selected, true)).assertExists()
        compose.waitFor("Business chat opened.")
    }

    @Test
    fun shareTheProfile() {
        open("Lake Bistro")
        // Registers an activity that accepts `ACTION_SEND` for `text/plain`. `ShareBusinessTest`
        // shows that sharing starts nothing when no app takes the text.
        val target = ComponentName("org.example.share", "org.example.share.ShareActivity")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(target)
            addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        }
        compose.onNodeWithText("Share").performClick()
        // The share goes out wrapped in a chooser intent, and the actual send intent is its
        // `EXTRA_INTENT`.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Lake Bistro"))
    }
}
