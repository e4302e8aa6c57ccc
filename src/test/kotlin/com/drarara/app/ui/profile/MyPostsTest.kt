/*
 * Robolectric UI tests of a user's own posts and saved posts, run on a tall 411x1000 dp screen.
 * The setup rule signs in a local account, publishes two LocalFlash moments and saves one post of
 * another author, all through the app's Firebase repositories, then drains the main looper so the
 * data is written before the activity opens. The tests open those posts from the profile or from
 * Explore, hide and delete them, and remove the saved post, each time polling for the snackbar
 * text the app shows. Later steps depend on the earlier ones in each test, since each deletion
 * changes what remains in the viewer.
 */
package com.drarara.app.ui.profile

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.FirebaseSavedPostRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.SavedPost
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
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

// Asha is signed in with two posts of her own (one for friends only) and one saved post of Ravi's, through the app's repositories.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class MyPostsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Builds a moment with a fixed place, zero likes and replies, and not liked or saved by the
     * viewer; visibility defaults to Public unless given.
     */
    private fun post(author: UserProfile, id: String, text: String, visibility: MomentVisibility = MomentVisibility.Public) = LocalMoment(
        id = id, authorId = author.userId, authorName = author.fullName, authorUsername = author.username, authorAvatar = "A",
        text = text, placeName = "Lake road", city = "Udaipur", neighborhood = "Sector 5", category = LocalMomentCategory.FoodCafe,
        visibility = visibility, createdAtLabel = "now", createdOrder = System.currentTimeMillis(),
        likeCount = 0, replyCount = 0, isLikedByCurrentUser = false, isSavedByCurrentUser = false,
    )

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val asha = TestAccounts.local("asha.posts@example.org", "Asha Verma", "asha_posts")
            val content = FirebaseContentRepository()
            // p1 is friends-only, so the author still sees it on her own profile and in Explore.
            content.publishLocalMoment(asha, post(asha, "p1", "Lake walk at dawn", MomentVisibility.FriendsOnly), UserContentType.LocalFlash) {}
            content.publishLocalMoment(asha, post(asha, "p2", "Chai stop on the ghat"), UserContentType.LocalFlash) {}
            // The saved entry carries the "Rooftop thali" text and the "Ravi Kumar" name that the
            // Saved tab test looks for.
            FirebaseSavedPostRepository().save(SavedPost("r9", asha.userId, "local_flash", "Rooftop thali", "u-ravi", "Ravi Kumar", "", "Udaipur", "Sector 5"))
            // Drains the looper so the publish and save callbacks run before the compose rule
            // starts the activity.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }).around(compose)

    private fun openProfile() =
        compose.navItem("Profile").performClick()

    private fun openPost(text: String) {
        // Scrolls to the post on the profile and opens its menu, then waits for the UI to settle.
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun myPostsShowInsightsAndAreHiddenAndDeleted() {
        openProfile()
        openPost("Lake walk at dawn")
        // The menu entry labelled "查看详情" leads to the insights sheet.
        compose.onNodeWithText("查看详情").performClick()
        compose.onNodeWithText("Post insights").assertExists()
        compose.onNodeWithText("Close").performClick()
        openPost("Lake walk at dawn")
        // The menu entry labelled "隐藏" hides the post, which the app reports with a snackbar.
        compose.onNodeWithText("隐藏").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Post hidden.").fetchSemanticsNodes().isNotEmpty() }
        openPost("Chai stop on the ghat")
        compose.onNodeWithText("删除").performClick()
        // The menu entry labelled "删除" asks for confirmation first; "Delete" here is the dialog's
        // button.
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Post deleted.").fetchSemanticsNodes().isNotEmpty() }
        // Once deleted, the post's text is gone from the profile.
        compose.onNodeWithText("Chai stop on the ghat").assertDoesNotExist()
    }

    @Test
    fun myPostIsHiddenAndDeletedFromExploresViewer() {
        compose.navItem("Explore").performClick()
        // Opens the viewer on the friends-only post, which Explore still shows to its author.
        compose.onNodeWithText("Lake walk at dawn").performClick()
        compose.onNodeWithText("More").performClick()
        compose.onNodeWithText("Hide").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Post hidden.").fetchSemanticsNodes().isNotEmpty() }
        // The hidden post can still be deleted.
        compose.onNodeWithText("More").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Post deleted.").fetchSemanticsNodes().isNotEmpty() }
        // The viewer moves on to the next post, and closes once its last one is deleted.
        compose.onNodeWithText("Lake walk at dawn").assertDoesNotExist()
        // After the first deletion the viewer shows "Chai stop on the ghat", so this deletes the
        // last remaining post.
        compose.onNodeWithText("More").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Chai stop on the ghat").fetchSemanticsNodes().isEmpty() }
        // The viewer closes instead of showing its empty state.
        compose.onNodeWithText("No local content is available yet.").assertDoesNotExist()
    }

    @Test
    fun savedPostsAreListedAndRemoved() {
        openProfile()
        compose.onNodeWithText("Saved").performScrollTo().performClick()
        compose.onNodeWithText("Ravi Kumar").assertExists()
        compose.onNodeWithText("Rooftop thali").assertExists()
        // Removing the only saved post should leave the Saved tab empty.
        compose.onNodeWithText("Remove").performScrollTo().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("No saved posts yet.").fetchSemanticsNodes().isNotEmpty() }
    }
}
