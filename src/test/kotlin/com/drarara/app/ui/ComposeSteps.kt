package com.drarara.app.ui

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import org.robolectric.shadows.ShadowServiceManager

// The steps most MainActivity tests take, found by the text a user reads.

fun ComposeTestRule.type(label: String, text: String) = onNodeWithText(label).performScrollTo().performTextInput(text)

fun ComposeTestRule.click(label: String) = onNodeWithText(label).performScrollTo().performClick().also { waitForIdle() }

// Lazy lists and forms: a row exists only once scrolled to.
fun ComposeTestRule.reach(label: String) = onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(label))

// A form's last row may sit under the bottom bar, so its button is pressed by its action.
fun ComposeTestRule.press(label: String) {
    reach(label)
    onNode(hasText(label) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    waitForIdle()
}

// A message or a result that comes off the main thread: waits until the text shows.
fun ComposeTestRule.waitFor(text: String, timeoutMillis: Long = 30_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

// A destination of the bottom bar.
fun ComposeTestRule.navItem(label: String) = onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

// A local account's profile setup after sign-up: name and username, then its place.
fun ComposeTestRule.setUpLocalProfile(fullName: String, username: String) {
    type("Full name", fullName)
    type("Username", username)
    click("Next")
    type("City", "Udaipur")
    type("Neighbourhood", "Sector 5")
    click("Next")
    click("Finish")
}

// A local user logs out from Profile's settings (Robolectric's credential service never answers
// the logout's credential clearing, so it is turned off); a message may cover the buttons.
fun ComposeTestRule.logOut() {
    ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    navItem("Profile").performClick()
    onNodeWithText("Settings").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    onNodeWithText("Log Out").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    onNodeWithText("Logout").performClick()
}

// Logging in from the Welcome screen with a TestAccounts account, once Welcome shows.
fun ComposeTestRule.logIn(email: String) {
    waitUntil(30_000) { onAllNodesWithText("Log in").fetchSemanticsNodes().isNotEmpty() }
    click("Log in")
    type("Email", email)
    type("Password", "secret123")
    click("Log In")
}
