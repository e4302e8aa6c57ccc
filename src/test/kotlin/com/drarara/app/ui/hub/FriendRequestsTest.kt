/*
 * Tests friend requests in the Messages tab after HubPeople.requests() prepares incoming and
 * outgoing requests before launch. Helpers scroll the first scrollable container to a text, press
 * a labelled button on a given person's row through the OnClick semantics action, run the people
 * search, and match the first node with a text. One test accepts, declines and withdraws requests
 * and checks that the rows leave. The other searches with no results, then finds a person and
 * sends a request that shows as sent.
 */
package com.drarara.app.ui.hub

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drarara.app.MainActivity
import com.drarara.app.ui.navItem
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Meera's friend requests (from Ana and Bob, hers to Carl) and finding Dev, from the Messages tab. */
@RunWith(RobolectricTestRunner::class)
class FriendRequestsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = HubPeople.requests()
    }).around(compose)

    private fun openMessages() {
        compose.navItem("Messages").performClick()
        compose.waitForIdle()
    }

    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))

    // The button labelled [label] on the row of [person].
    private fun tap(label: String, person: String) {
        scrollTo(person)
        // The button is the node whose parent holds the person's name, which ties a label repeated
        // on many rows to one row.
        compose.onNode(hasText(label) and hasParent(hasAnyDescendant(hasText(person)))).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun search() {
        scrollTo("Search")
        // Search is scrolled to first and clicked through its semantics action, which does not
        // depend on the node being on screen.
        compose.onNodeWithText("Search").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /**
     * Taking the first match tolerates a text shown in more than one place, such as a snackbar and
     * a list.
     */
    private fun said(text: String) = compose.onAllNodesWithText(text)[0].assertExists()

    @Test
    fun requestsAreAcceptedDeclinedAndWithdrawn() {
        openMessages()
        compose.onNodeWithText("Friend Requests").assertExists()
        tap("Accept", "Ana Costa")
        said("Friend request accepted.")
        // Each answer takes the row away (the snackbar says each in turn).
        tap("Decline", "Bob Lee")
        compose.onNodeWithText("Bob Lee").assertDoesNotExist()
        tap("Withdraw", "Carl Diaz")
        compose.onNodeWithText("Carl Diaz").assertDoesNotExist()
        // Ana is a friend now, with the chat the acceptance opened.
        scrollTo("You are now friends. Say Hii 👋")
        compose.onNodeWithText("Ana Costa").assertExists()
    }

    @Test
    fun peopleAreFoundAndAskedToConnect() {
        openMessages()
        // The search field is the only node with a set-text action on this screen; onNode would
        // fail on more than one.
        compose.onNode(hasSetTextAction()).performTextInput("nobody here")
        search()
        said("No people found.")
        // performTextReplacement swaps out the whole query rather than appending to the old one.
        compose.onNode(hasSetTextAction()).performTextReplacement("Dev")
        search()
        tap("Add friend", "Dev Patel")
        // The request is listed as sent, and can be withdrawn.
        scrollTo("Sent Requests")
        // The new request's row offers Withdraw, which places it among sent requests.
        compose.onNode(hasText("Withdraw") and hasParent(hasAnyDescendant(hasText("Dev Patel")))).assertExists()
    }
}
