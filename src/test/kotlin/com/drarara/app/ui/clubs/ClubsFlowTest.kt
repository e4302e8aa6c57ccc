package com.drarara.app.ui.clubs

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
class ClubsFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = FirebaseApp.clearInstancesForTest()
    }).around(compose)

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun click(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()

    private fun signUpAndOpenClubs() {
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
        compose.onNodeWithText("Group or club").performClick()
        compose.waitForIdle()
    }

    @Test
    fun aClubIsCreatedWithItsRulesAndAnIncompleteOneIsRefused() {
        signUpAndOpenClubs()
        click("+ Create your club")
        click("Create")
        compose.onNodeWithText("Club name is required.").assertExists()
        type("Club name", "Lake Runners")
        type("Description", "Morning runs around the lake.")
        click("Sports")
        click("Create")
        compose.waitForIdle()
        // Created through the club repository: the form closes on My Clubs, which lists it.
        compose.onNodeWithText("Create a club").assertDoesNotExist()
        compose.onAllNodesWithText("Lake Runners")[0].assertExists()
    }
}
