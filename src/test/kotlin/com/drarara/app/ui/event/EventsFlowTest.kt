package com.drarara.app.ui.event

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.drarara.app.MainActivity
import com.google.firebase.FirebaseApp
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = FirebaseApp.clearInstancesForTest()
    }).around(compose)

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun click(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()

    // The form is a lazy list: its later fields exist only once scrolled to.
    private fun reach(label: String) {
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(label))
    }

    // The form's last row may sit under the bottom bar, so its button is pressed by its action.
    private fun submit() {
        reach("Create event")
        compose.onNode(hasText("Create event") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    private fun signUpAndCreate(what: String) {
        click("Local")
        click("Create account")
        type("Email", "asha@example.org")
        type("Password", "secret123")
        type("Confirm password", "secret123")
        click("Create account")
        compose.waitForIdle()
        type("Full name", "Asha Verma")
        type("Username", "asha_local")
        click("Next")
        type("City", "Udaipur")
        type("Neighbourhood", "Sector 5")
        click("Next")
        click("Finish")
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText(what).performClick()
        compose.waitForIdle()
    }

    @Test
    fun anEventIsCreatedAndHostedAndAnUntitledOneIsRefused() {
        signUpAndCreate("Event")
        submit()
        reach("Event title is required.")
        reach("Event Title")
        type("Event Title", "Lake cleanup")
        type("Description", "Bring gloves.")
        reach("Venue")
        type("Venue", "Fateh Sagar ghat")
        submit()
        compose.waitForIdle()
        click("Hosting")
        compose.waitForIdle()
        compose.onNodeWithText("Lake cleanup").assertExists()
    }
}
