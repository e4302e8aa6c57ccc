/*
 * Before the activity starts, Ravi's account is made, his public Local Flash is published through
 * the content repository, and the main looper is idled so the publish finishes. Asha's account is
 * made after that, so the app opens as her with Ravi's flash on Home. The test scrolls the feed to
 * the flash's share button, clicks it and reads the started chooser from the application shadow.
 * It then checks that the wrapped send intent carries the flash's text.
 */
package com.drarara.app.ui.moment

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.IntentCompat
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.UserContentType
import com.drarara.app.ui.TestAccounts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A neighbour's Local Flash on Home, shared outside the app through the system share sheet.
@RunWith(RobolectricTestRunner::class)
class ShareMomentTest {
    /**
     * Wrapped by the chain, so the publish and the account switch finish before the activity
     * launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val ravi = TestAccounts.local("ravi.share@example.org", "Ravi Mehta", "ravi_share")
            // Uses the first category the enum declares, so the test does not depend on any
            // particular category.
            val moment = LocalMoment(
                id = "flash-lake", authorId = ravi.userId, authorName = ravi.fullName, authorUsername = ravi.username,
                authorAvatar = "RM", text = "Boats are back on the lake", placeName = "Fateh Sagar", city = "Udaipur",
                neighborhood = "Sector 5", category = LocalMomentCategory.values().first(), visibility = MomentVisibility.Public,
                createdAtLabel = "now", createdOrder = System.currentTimeMillis(), likeCount = 0, replyCount = 0,
                isLikedByCurrentUser = false, isSavedByCurrentUser = false,
            )
            // Published while Ravi is the most recently made account.
            FirebaseContentRepository().publishLocalMoment(ravi, moment, UserContentType.LocalFlash) {}
            // Runs the repository's queued work, so the flash is stored before Asha's account is
            // made.
            shadowOf(Looper.getMainLooper()).idle()
            TestAccounts.local("asha.share@example.org", "Asha Verma", "asha_share")
        }
    }).around(compose)

    @Test
    fun aMomentIsSharedThroughTheShareSheet() {
        compose.onNodeWithTag("home-feed").performScrollToNode(hasContentDescription("Share Flash"))
        compose.onNodeWithContentDescription("Share Flash").performClick()
        // The share action starts a chooser, which is taken here from the application's queue of
        // started activities.
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT; the !! fails the test if it is
        // absent.
        val send = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!
        // Checks containment, so any wording the app adds around the flash's text still passes.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Boats are back on the lake"))
    }
}
