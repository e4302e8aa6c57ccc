package com.drarara.app.ui.profile

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.content.Context
import com.drarara.app.MainActivity
import org.robolectric.shadows.ShadowServiceManager
import com.google.firebase.FirebaseApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    init { FirebaseApp.clearInstancesForTest() }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Signs a new Local user up through Welcome, account and setup screens, then opens Profile.
    private fun signUpAndOpenProfile(email: String, username: String) {
        rule.onNodeWithText("Local").performClick()
        rule.onNodeWithText("Create account").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput("Str0ng!Pass9")
        rule.onNodeWithText("Confirm password").performTextInput("Str0ng!Pass9")
        rule.onNodeWithText("Create account").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Full name").performTextInput("Asha Verma")
        rule.onNodeWithText("Username").performTextInput(username)
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("City").performTextInput("Udaipur")
        rule.onNodeWithText("Neighbourhood").performTextInput("Sector 5")
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("Finish").performClick()
        rule.waitForIdle()
        rule.onNode(hasText("Profile") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        rule.waitForIdle()
    }

    @Test
    fun editProfileRefusesABlankNameThenSaves() {
        signUpAndOpenProfile("asha@example.com", "asha_local")
        rule.onNodeWithText("Edit Profile").performScrollTo().performClick()
        rule.onNodeWithText("Asha Verma").performTextClearance()
        rule.onNodeWithText("Save Profile").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Save Profile").assertExists()
        rule.onNodeWithText("Full name").performTextInput("Asha V")
        rule.onNodeWithText("Save Profile").performScrollTo().performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Asha V").assertExists()
        rule.onNodeWithText("Edit Profile").assertExists()
    }

    @Test
    fun settingsSwitchThemeThenLogOutBackToWelcome() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        signUpAndOpenProfile("ravi@example.com", "ravi_local")
        rule.onNodeWithText("Settings").performScrollTo().performClick()
        rule.onNodeWithText("Dark").performScrollTo().performClick()
        rule.onNodeWithText("Log Out").performScrollTo().performClick()
        rule.onNodeWithText("Logout").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Choose how you're joining").fetchSemanticsNodes().isNotEmpty() }
    }
}
