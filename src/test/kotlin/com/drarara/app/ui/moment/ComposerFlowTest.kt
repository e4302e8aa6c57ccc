/*
 * Drives the composer from the Create menu through MainActivity under Robolectric. The rule chain
 * makes Asha's local account before the compose rule launches the activity, so every test starts
 * in the app as her. Each test opens one composer through openCreateMenuItem, fills it in,
 * publishes, and then checks the confirmation text and where the item appears: Home's feed,
 * Profile, or the Flash Stories row.
 */
package com.drarara.app.ui.moment

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.drarara.app.MainActivity
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import com.drarara.app.ui.press
import com.drarara.app.ui.click
import com.drarara.app.ui.reach
import com.drarara.app.ui.type
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposerFlowTest {
    /**
     * Not a rule by itself: it is wrapped by the chain below, which fixes its order after the
     * account step.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // Runs before the activity launches, so the app opens as this user; her initials, AV,
            // are what the last test clicks.
            TestAccounts.local("asha@example.org", "Asha Verma", "asha_local")
        }
    }).around(compose)

    /**
     * Opens the Create menu and then the entry with this label; waitForIdle lets the composer
     * screen settle before the caller looks for its fields.
     */
    private fun openCreateMenuItem(what: String) {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText(what).performClick()
        compose.waitForIdle()
    }

    @Test
    fun aLocalFlashIsPublishedAndAnEmptyOneCannotBe() {
        openCreateMenuItem("Local Flash")
        // With no text typed yet, Publish must be disabled; this covers the empty case before the
        // text is entered.
        compose.onNodeWithText("Publish").assertIsNotEnabled()
        compose.type("What is happening around you?", "Fresh jalebi at the corner stall")
        compose.onNodeWithText("Publish").performClick()
        compose.waitForIdle()
        // The composer's title is gone, so publishing closed the composer.
        compose.onNodeWithText("Create Local Flash").assertDoesNotExist()
        compose.onNodeWithText("Local Flash published.").assertExists()
    }

    @Test
    fun aPlainPostFromTheCreateMenuShowsOnHomeAndInProfile() {
        openCreateMenuItem("Post")
        compose.type("What is happening around you?", "Kulfi cart is back near the clock tower")
        compose.onNodeWithText("Publish").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Post published.").assertExists()
        // performScrollToNode fails when the feed holds no matching item, so this line both
        // scrolls and checks that the post is on Home.
        compose.onNodeWithTag("home-feed").performScrollToNode(hasText("Kulfi cart is back near the clock tower"))
        compose.navItem("Profile").performClick()
        compose.onNodeWithText("Kulfi cart is back near the clock tower").performScrollTo().assertExists()
    }

    @Test
    fun aFriendsOnlyFlashStoryIsPublishedAndOpensFromTheStoriesRow() {
        openCreateMenuItem("Flash Story")
        compose.type("What is happening around you?", "Sunset from the ghat")
        compose.reach("👥 Friends")
        // Picks the Friends audience for this story before publishing.
        compose.click("👥 Friends")
        compose.press("Publish")
        compose.waitForIdle()
        compose.onNodeWithText("Flash Story published.").assertExists()
        compose.onNodeWithText("Flash Stories").assertExists()
        // The story timer runs on frames: the test clock moves only when told.
        compose.mainClock.autoAdvance = false
        // AV is Asha Verma's initials, shown for her own story in the stories row; the click opens
        // the story viewer.
        compose.onNodeWithText("AV").performClick()
        // Moves the frozen clock by exactly 500 ms, so the check runs at a fixed point of the
        // story timer rather than wherever auto-advance would leave it.
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Sunset from the ghat").assertExists()
    }
}
