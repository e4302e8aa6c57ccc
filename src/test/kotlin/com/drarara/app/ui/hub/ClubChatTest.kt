/*
 * Tests club chats in MainActivity after HubPeople.clubs() prepares the scenario before launch.
 * Helpers scroll the first scrollable container, click through the OnClick semantics action and
 * wait, and match the first node with a text, because some texts appear more than once. The tests
 * reach a joined club's chat from the create menu, then send a message and a discussion request
 * and check that the request reaches the other member after switching accounts. They also check
 * that a pending club's chat is locked and walk the Requests hub.
 */
package com.drarara.app.ui.hub

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.drarara.app.MainActivity
import com.drarara.app.ui.logIn
import com.drarara.app.ui.logOut
import com.drarara.app.ui.navItem
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Meera's clubs: Lake Runners (joined) has its chat, Night Owls (asked to join) is pending. */
@RunWith(RobolectricTestRunner::class)
class ClubChatTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = HubPeople.clubs()
    }).around(compose)

    /**
     * Always searches the first node that can scroll to a child, so with several scrollable
     * containers their order decides which one is used.
     */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))

    private fun click(text: String) {
        // The semantics action calls the node's click handler directly rather than injecting a
        // touch, so a node needs no visible, hittable bounds.
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * Taking the first match lets a text shown twice, such as in a snackbar and a list, pass where
     * onNodeWithText would fail on ambiguity.
     */
    private fun said(text: String) = compose.onAllNodesWithText(text)[0].assertExists()

    @Test
    fun aJoinedClubsChatOpensFromClubsAndAsksForADiscussion() {
        compose.onNodeWithContentDescription("Create").performClick()
        click("Group or club")
        scrollTo("Club Chats")
        click("Club Chats")
        scrollTo("Lake Runners")
        click("Lake Runners")
        // The chats:Lake Runners route opens the club's chat.
        compose.onNodeWithText("Message").performTextInput("Run at six?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Run at six?").assertExists()
        compose.onNodeWithContentDescription("Club actions").performClick()
        click("Send discussion request")
        said("Group discussion request started.")
        // Ana, who opened the chat, sees Meera's request by her name in the bell.
        compose.logOut()
        compose.logIn("ana@example.org")
        compose.onNodeWithContentDescription("Notifications").performClick()
        // Matched as a substring because the notification text goes on after the requester's name.
        compose.onNodeWithText("Meera Shah: ", substring = true).assertExists()
    }

    @Test
    fun aPendingClubsChatStaysLocked() {
        compose.navItem("Messages").performClick()
        // The tab label carries its count, so the scenario must leave exactly two clubs for this
        // user.
        click("Clubs 2")
        scrollTo("Night Owls")
        click("Night Owls")
        // Scrolling to the lock message is the assertion, because performScrollToNode fails when
        // no node matches.
        scrollTo("Club chat is locked until you join this club.")
    }

    @Test
    fun theRequestsHubListsPendingClubsAndNeedRequests() {
        scrollTo("Requests")
        click("Requests")
        compose.onNodeWithText("Pending club requests").assertExists()
        scrollTo("Night Owls")
        scrollTo("Need Card requests")
        compose.onNodeWithContentDescription("Back").performClick()
        // After Back the requests screen is gone, along with its heading.
        compose.onNodeWithText("Pending club requests").assertDoesNotExist()
    }
}
