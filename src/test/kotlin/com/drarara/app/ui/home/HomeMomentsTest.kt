/*
 * Robolectric Compose tests that run the Home feed's moments and Flash stories in MainActivity. A
 * seeding rule publishes the posts once for the class, tracked by a companion flag: Ravi's café
 * moment, audio moment and two stories, plus Asha's note and story. It then signs Asha in and
 * registers the voice file with ShadowMediaPlayer before every launch. The helpers show a category
 * filter, open the Flash options menu, post further content and read Asha's flashViews documents.
 * The tests cover likes, saves, comments, hiding, deleting, voice playback and story navigation.
 * Story timing is driven by hand through the paused compose clock.
 */
package com.drarara.app.ui.home

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import com.google.firebase.auth.FirebaseAuth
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

// Moments and Flash stories on Home. Ravi posted a café moment, a voice note and two stories;
// Asha, signed in, posted a note and a story of her own.
@RunWith(RobolectricTestRunner::class)
class HomeMomentsTest {
    /**
     * Companion state outlives each per-test instance. It keeps the posts from being published
     * again and keeps Asha's profile for the extra post in the first test.
     */
    companion object {
        private var posted = false
        private lateinit var asha: UserProfile
        /**
         * Serves both as the audio moment's mediaUri and as the data source key given to
         * ShadowMediaPlayer. The two must match for playback to find its media info.
         */
        private const val VOICE = "https://firebasestorage.googleapis.com/v0/b/app/o/voice.m4a"
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun post(by: UserProfile, text: String, type: UserContentType, category: LocalMomentCategory = LocalMomentCategory.LocalUpdate, media: LocalMomentMediaType = LocalMomentMediaType.None) {
        // The nanoTime id keeps every post distinct, even across tests. A mediaUri is set only for
        // Audio moments.
        val moment = LocalMoment(
            id = "m-${System.nanoTime()}", authorId = by.userId, authorName = by.fullName, authorUsername = by.username,
            authorAvatar = by.avatarValue, text = text, placeName = null, city = by.currentCity, neighborhood = null,
            category = category, visibility = MomentVisibility.Public, createdAtLabel = "Just now", createdOrder = 0L,
            likeCount = 0, replyCount = 0, isLikedByCurrentUser = false, isSavedByCurrentUser = false,
            mediaType = media, mediaUri = VOICE.takeIf { media == LocalMomentMediaType.Audio },
        )
        FirebaseContentRepository().publishLocalMoment(by, moment, type) {}
        idle()
        // Leaves at least five milliseconds of wall time between consecutive posts.
        Thread.sleep(5)
    }

    // The stand-ins keep accounts and posts for the class; each test signs Asha in on a fresh device.
    private val seeded = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            // Only the first test to run publishes. Later tests reuse the same posts and Asha's
            // profile.
            if (!posted) {
                posted = true
                val ravi = TestAccounts.local("ravi@example.org", "Ravi Kumar", "ravi_k")
                post(ravi, "Coffee tasting at the lake cafe", UserContentType.LocalFlash, LocalMomentCategory.FoodCafe)
                post(ravi, "Evening aarti voice note", UserContentType.LocalFlash, LocalMomentCategory.Event, LocalMomentMediaType.Audio)
                post(ravi, "Ravi story one", UserContentType.FlashStory)
                post(ravi, "Ravi story two", UserContentType.FlashStory)
                asha = TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
                post(asha, "Our community group meets today", UserContentType.LocalFlash)
                post(asha, "Asha story", UserContentType.FlashStory)
            }
            FirebaseAuthRepository(context, AndroidSessionStore(context)).signInWithEmail("asha@example.org", "secret123") {}
            idle()
            // MediaInfo(3_000, 0) gives a three-second clip that is prepared with no delay.
            // playAVoiceMoment overrides this with a two-second delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(VOICE)), ShadowMediaPlayer.MediaInfo(3_000, 0))
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(seeded).around(compose)

    /**
     * First scrolls the feed to the filter chip and selects it, then scrolls to the expected text.
     * That text must exist under the filter, or the scroll fails the test.
     */
    private fun show(filter: String, text: String) {
        compose.onNodeWithTag("home-feed").performScrollToNode(hasText(filter))
        compose.onNodeWithText(filter).performClick()
        compose.onNodeWithTag("home-feed").performScrollToNode(hasText(text))
    }

    /**
     * Each call opens the options of the only Flash that has the "Flash options" description, then
     * picks an item. A call only works while one such Flash is on screen.
     */
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("Flash options").performClick()
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
    }

    @Test
    fun likeSaveAndCommentOnAMoment() {
        show("Cafés", "Coffee tasting at the lake cafe")
        compose.onNodeWithContentDescription("Like Flash").performClick()
        compose.onNodeWithContentDescription("Unlike Flash").assertExists()
        compose.onNodeWithContentDescription("Save").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Saved to your profile.").assertExists()
        compose.onNodeWithContentDescription("Remove from saved").assertExists()
        // The reply control is clicked through its semantics action, which needs no touch
        // hit-test.
        compose.onNodeWithContentDescription("Reply to Flash").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Comments").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("See you there")
        compose.onNodeWithText("Post").performClick()
        compose.onNodeWithText("See you there").assertExists()
        // The reply button's text becomes the count, so one posted comment shows as "1".
        compose.onNode(hasContentDescription("Reply to Flash") and hasText("1")).assertExists()
        // A new post in the city rebuilds the feed; the session's like and reply stay.
        post(asha, "Sunset over the lake", UserContentType.LocalFlash, LocalMomentCategory.Travel)
        // The like survives the feed rebuild caused by Asha's new Travel post.
        compose.onNodeWithContentDescription("Unlike Flash").assertExists()
        compose.onNode(hasContentDescription("Reply to Flash") and hasText("1")).assertExists()
    }

    @Test
    fun aMomentLikedOnHomeIsLikedInExploresViewerAndUnlikedThere() {
        show("Cafés", "Coffee tasting at the lake cafe")
        compose.onNodeWithContentDescription("Like Flash").performClick()
        compose.navItem("Explore").performClick()
        compose.onNodeWithText("Coffee tasting at the lake cafe").performClick()
        // In Explore's viewer the like state from Home shows as "Liked". Tapping it turns the
        // button back to "Like", and Home must then offer "Like Flash" again.
        compose.onNodeWithText("Liked").performClick()
        compose.onNodeWithText("Like").assertExists()
        compose.navItem("Home").performClick()
        show("Cafés", "Coffee tasting at the lake cafe")
        compose.onNodeWithContentDescription("Like Flash").assertExists()
    }

    @Test
    fun reportAndHideAMomentAndDeleteMyOwn() {
        show("Cafés", "Coffee tasting at the lake cafe")
        menu("Report Flash")
        // Reporting only shows this message. Hiding then removes Ravi's moment from the feed.
        compose.onNodeWithText("Report feature will be connected to moderation later.").assertExists()
        menu("Hide Flash")
        compose.onNodeWithText("Coffee tasting at the lake cafe").assertDoesNotExist()
        show("Clubs", "Our community group meets today")
        menu("Delete Flash")
        // The menu item opens a confirmation, and this second "Delete Flash" confirms it.
        compose.onNodeWithText("Delete Flash").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Our community group meets today").assertDoesNotExist()
    }

    @Test
    fun playAVoiceMoment() {
        // The voice buffers for two seconds; the tap does not hold the screen while it does.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(compose.activity, Uri.parse(VOICE)), ShadowMediaPlayer.MediaInfo(3_000, 2_000))
        // The registration just above replaces the zero-delay one from setup, so preparing now
        // takes two seconds of looper time.
        show("Events", "Evening aarti voice note")
        val tapped = SystemClock.uptimeMillis()
        compose.onNodeWithText("Play voice").performClick()
        // Under Robolectric, SystemClock only moves when the looper is idled for time. Under two
        // seconds here means the click did not wait out the preparation.
        assertTrue(SystemClock.uptimeMillis() - tapped < 2_000)
        // Idling through the two-second delay finishes preparation, and playback switches the
        // button to "Pause voice".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.onNodeWithText("Pause voice").performClick()
        compose.onNodeWithText("Play voice").assertExists()
    }

    @Test
    fun watchFlashStoriesOwnFirst() {
        compose.onNodeWithText("Flash Stories").assertExists()
        // The story timer runs on frames: the test clock moves only when told.
        compose.mainClock.autoAdvance = false
        // Asha's own story bubble is opened first. Each 500 ms advance lets the paused frame clock
        // render the dialog.
        compose.onNodeWithText("AV").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Asha story").assertExists()
        compose.onNodeWithContentDescription("Flash options").assertExists()
        compose.onNodeWithContentDescription("Close Flash").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Ra").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Ravi story one").assertExists()
        // Snapshot of Asha's flashViews right after the first view of "Ravi story one", keyed by
        // document id.
        val first = flashViewedAt()
        // A tap at three quarters of the width moves forward a story. A tap at one quarter goes
        // back.
        compose.onNode(isDialog()).performTouchInput { click(Offset(width * 0.75f, centerY)) }
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Ravi story two").assertExists()
        compose.onNode(isDialog()).performTouchInput { click(Offset(width * 0.25f, centerY)) }
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Ravi story one").assertExists()
        // Seen again, but marked viewed only once.
        assertEquals(first, flashViewedAt().filterKeys { it in first })
        // Holding the story pauses it and hides the overlay; letting go brings it back.
        compose.onNode(isDialog()).performTouchInput { down(center); advanceEventTime(1_000); move() }
        // The press is held for eight seconds of frames, which hides the author name "Ravi Kumar".
        // After release the same story is still showing, so the timer did not run while held.
        compose.mainClock.advanceTimeBy(8_000)
        compose.onNodeWithText("Ravi Kumar").assertDoesNotExist()
        compose.onNode(isDialog()).performTouchInput { up() }
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Ravi story one").assertExists()
    }

    /**
     * Idles before the query so pending view writes land, and again afterwards so the success
     * listener runs. If the listener does not fire, the empty map is returned. Each document id
     * maps to its viewedAt field.
     */
    private fun flashViewedAt(): Map<String, Any?> {
        idle()
        var viewed = emptyMap<String, Any?>()
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .collection("flashViews").get().addOnSuccessListener { snapshot ->
                viewed = snapshot.documents.associate { it.id to it.get("viewedAt") }
            }
        idle()
        return viewed
    }
}
