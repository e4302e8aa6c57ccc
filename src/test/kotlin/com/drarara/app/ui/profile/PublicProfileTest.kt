/*
 * Robolectric UI tests of viewing other users' profiles found through Explore search. The setup
 * rule creates three local accounts in turn: Ravi publishes a public post, Nila makes her profile
 * private and sends Asha a friend request, and the session is then logged out and signed back in
 * as Asha. The looper is drained after each group of writes so the activity opens in Asha's
 * session with that data stored. The tests check a public profile with its posts and a request
 * being withdrawn, a private profile that unlocks once Nila's request is accepted, and opening an
 * archived moment in the viewer.
 */
package com.drarara.app.ui.profile

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.FirebaseFriendRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.UserContentType
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Ravi (public, one post) and Nila (private, has sent Asha a request) live nearby; Asha is signed in.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class PublicProfileTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val asha = TestAccounts.local("asha.viewer@example.org", "Asha Verma", "asha_viewer")
            val ravi = TestAccounts.local("ravi.public@example.org", "Ravi Kumar", "ravi_public")
            FirebaseContentRepository().publishLocalMoment(ravi, LocalMoment(
                id = "r1", authorId = ravi.userId, authorName = ravi.fullName, authorUsername = ravi.username, authorAvatar = "R",
                text = "Kachori stall near the lake", placeName = "Lake road", city = "Udaipur", neighborhood = "Sector 5",
                category = LocalMomentCategory.FoodCafe, visibility = MomentVisibility.Public, createdAtLabel = "now",
                createdOrder = System.currentTimeMillis(), likeCount = 0, replyCount = 0, isLikedByCurrentUser = false, isSavedByCurrentUser = false,
            ), UserContentType.Post) {}
            val nila = TestAccounts.local("nila.private@example.org", "Nila Rao", "nila_private")
            val auth = FirebaseAuthRepository(context, AndroidSessionStore(context))
            // Only Nila's profile is marked Private; the request below is sent while she is the
            // signed-in user.
            auth.completeLocalUserSetup(nila.copy(profilePrivacy = "Private")) {}
            FirebaseFriendRepository().sendFriendRequest(asha.userId) {}
            shadowOf(Looper.getMainLooper()).idle()
            // Logs out and signs Asha back in, so the app starts in her session.
            auth.logout()
            auth.signInWithEmail("asha.viewer@example.org", "secret123") {}
            shadowOf(Looper.getMainLooper()).idle()
        }
    }).around(compose)

    private fun openFromExplore(handle: String, name: String) {
        compose.navItem("Explore").performClick()
        // Explore has one editable node, the search box, and the handle is typed into it.
        compose.onNode(hasSetTextAction()).performTextReplacement(handle)
        // Moves the compose test clock 500 ms ahead so search work scheduled on that clock can run
        // before the results are read.
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        compose.onNodeWithText(name).performClick()
        compose.waitForIdle()
    }

    @Test
    fun aPublicProfileShowsItsPostsAndARequestIsSentThenWithdrawn() {
        openFromExplore("@ravi_public", "Ravi Kumar")
        compose.onNodeWithText("ravi_public", substring = true).assertExists()
        compose.onNodeWithText("Kachori stall near the lake").assertExists()
        compose.onNodeWithText("Add Friend").performScrollTo().performClick()
        compose.onNodeWithText("Withdraw").performScrollTo().performClick()
        // Withdrawing turns the button back into "Add Friend".
        compose.onNodeWithText("Add Friend").assertExists()
    }

    @Test
    fun aPrivateProfileIsLockedUntilItsRequestIsAccepted() {
        openFromExplore("@nila_private", "Nila Rao")
        compose.onNodeWithText("Private profile").assertExists()
        // Even the Events tab of a locked profile shows only the private notice.
        compose.onNodeWithText("Events").performScrollTo().performClick()
        compose.onNodeWithText("Content is private").assertExists()
        // Accepting Nila's incoming request makes the two friends; the "Message" button shows the
        // profile unlocked.
        compose.onNodeWithText("Accept").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Message").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Private profile").assertDoesNotExist()
    }

    @Test
    fun aMomentOfTheFlashArchiveOpensInTheViewer() {
        openFromExplore("@ravi_public", "Ravi Kumar")
        // The strip shows each moment's first 24 characters.
        compose.onNodeWithText("Kachori stall near the l").performScrollTo().performClick()
        compose.onNodeWithText("Reply").assertExists()
        // The viewer found the moment, so the unavailable notice must not appear.
        compose.onNodeWithText("This Flash is no longer available.").assertDoesNotExist()
        // Like follows the session's like state, both ways.
        compose.onNodeWithText("Like").performClick()
        // Tapping again unlikes, so the label returns to "Like".
        compose.onNodeWithText("Liked").performClick()
        compose.onNodeWithText("Like").assertExists()
    }
}
