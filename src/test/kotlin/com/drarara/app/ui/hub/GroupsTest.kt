/*
 * Tests the groups tab of Messages after HubPeople.groups() prepares groups and invites before
 * launch. Helpers open the tab, scroll the first scrollable container, click through the OnClick
 * semantics action, and press a labelled button on a named row. The tests create groups and refuse
 * a nameless one, join a public group into its chat, answer invites and invite a friend to a new
 * group. They also reach the tab from an invite notification and open a friend's profile from the
 * hub.
 */
package com.drarara.app.ui.hub

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.drarara.app.MainActivity
import com.drarara.app.ui.navItem
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Meera's groups tab: Ana's public and private groups, her invites, and the neighbourhood's group. */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { HubPeople.groups() }
    }).around(compose)

    private fun openGroups() {
        compose.navItem("Messages").performClick()
        // The tab label carries its count, so the user starts in no group.
        compose.onNodeWithText("Groups 0").performClick()
        compose.waitForIdle()
    }

    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))

    private fun click(text: String) {
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    // The button labelled [label] on the row of [name].
    private fun tap(label: String, name: String) {
        scrollTo(name)
        // The button is the node whose parent holds the row's name, which ties a label repeated on
        // many rows to one row.
        compose.onNode(hasText(label) and hasParent(hasAnyDescendant(hasText(name)))).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun said(text: String) = compose.onAllNodesWithText(text)[0].assertExists()

    @Test
    fun groupsAreCreatedPublicOrPrivateAndANamelessOneRefused() {
        openGroups()
        click("Create group")
        click("Create")
        // Unlike scrollTo, this searches the last scrollable container for the validation error
        // that Create produced with an empty name.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Group name is required."))
        compose.onNodeWithText("Group name").performTextInput("Sunrise Yoga")
        click("Private invite-only")
        click("Create")
        said("Group created.")
        scrollTo("Sunrise Yoga")
        // After the private group is created, the tab count moves from 0 to 1.
        scrollTo("Groups 1")
    }

    @Test
    fun aPublicGroupIsJoinedAndTheNeighbourhoodGroupListed() {
        openGroups()
        scrollTo("Sector 5 Local Group")
        // Listed under Local Groups Near You as the neighbourhood's own group, not a public one.
        scrollTo("Neighborhood group · Sector 5 · 0 members")
        // A private group is shown but is invite only.
        scrollTo("Chess Circle")
        // The private group must only be listed, so the test joins the public one through its
        // row's Join button.
        tap("Join", "Lake Walkers")
        // Joined, the group's chat opens.
        compose.onNodeWithText("Lake Walkers").assertExists()
        compose.onNodeWithText("Message").assertExists()
    }

    @Test
    fun invitesAreAcceptedOrDeclinedAndAFriendInvited() {
        openGroups()
        // Declining one invite removes its row; accepting the other raises the count to one.
        tap("Decline", "Chess Circle")
        tap("Accept", "Book Readers")
        scrollTo("Groups 1")
        compose.onNodeWithText("Chess Circle").assertDoesNotExist()
        // Meera's own group: she may invite her friend Ana.
        click("Create group")
        compose.onNodeWithText("Group name").performTextInput("Sunrise Yoga")
        click("Create")
        // Invite is pressed on the new group's own row, which opens a picker titled with the
        // group's name.
        tap("Invite", "Sunrise Yoga")
        compose.onNodeWithText("Invite to Sunrise Yoga").assertExists()
        click("Ana Costa")
        // The snackbar says each outcome in turn; this one comes after the earlier three.
        compose.mainClock.advanceTimeBy(15_000)
        said("Invite sent to Ana Costa.")
    }

    @Test
    fun aGroupInviteInHomesBellIsViewedThenAcceptedInTheChatsHub() {
        compose.onNodeWithContentDescription("Notifications").performClick()
        // The sheet offers no Accept button, so invites are answered only in the hub.
        compose.onNodeWithText("Accept").assertDoesNotExist()
        // Several notifications can carry this text, so the first one is opened.
        compose.onAllNodesWithText("Private group invite")[0].performClick()
        compose.waitForIdle()
        // The Chats hub opens on its Groups tab, where the invite is.
        tap("Accept", "Book Readers")
        scrollTo("Groups 1")
    }

    @Test
    fun aFriendsProfileOpensFromTheChatsHub() {
        compose.onNodeWithContentDescription("Notifications").performClick()
        compose.onAllNodesWithText("Private group invite")[0].performClick()
        compose.waitForIdle()
        click("Friends 1")
        // The friend's entry is picked as the clickable node whose text is exactly An.
        compose.onNode(hasText("An") and hasClickAction()).performClick()
        compose.waitForIdle()
        // Reaching the empty posts message shows the friend's profile has opened.
        compose.onNodeWithText("No posts yet").assertExists()
    }
}
