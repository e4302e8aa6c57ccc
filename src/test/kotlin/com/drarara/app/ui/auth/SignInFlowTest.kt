package com.drarara.app.ui.auth

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class SignInFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // Each test starts signed out (the stand-ins' accounts outlive a test, so each uses its own).
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
            FirebaseAuth.getInstance().signOut()
        }
    }).around(compose)

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun click(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()

    private fun navItem(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    private fun signUp(accountType: String, email: String) {
        click(accountType)
        click("Create account")
        type("Email", email)
        type("Password", "secret123")
        type("Confirm password", "secret123")
        click("Create account")
        compose.waitForIdle()
    }

    @Test
    fun aNewLocalUserSignsUpCompletesSetupAndReachesHome() {
        signUp("Local", "asha.signup@example.org")
        type("Full name", "Asha Verma")
        type("Username", "asha_signup")
        click("Next")
        type("City", "Udaipur")
        type("Neighbourhood", "Sector 5")
        click("Next")
        click("Finish")
        compose.waitForIdle()
        navItem("Home").assertIsSelected()
        navItem("Profile").assertExists()
    }

    @Test
    fun aBusinessSignsUpCompletesSetupAndReachesTheDashboard() {
        signUp("Business", "lakecafe.signup@example.org")
        type("Business name", "Lake Cafe")
        compose.onNodeWithText("Business handle").performTextReplacement("business@lakecafe_signup")
        type("City", "Udaipur")
        type("Neighbourhood", "Sector 5")
        click("Finish setup")
        compose.waitForIdle()
        navItem("Dashboard").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Lake Cafe").assertExists()
        compose.onNodeWithText("Edit Business Profile").assertExists()
    }

    @Test
    fun logInRefusesAWrongPasswordAndAnEmptyEmailAndResetSends() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ravi.login@example.org", "secret123")
        FirebaseAuth.getInstance().signOut()
        click("Log in")
        click("Log In")
        compose.onNodeWithText("Email is required.").assertExists()
        type("Email", "ravi.login@example.org")
        type("Password", "wrong-pass1")
        click("Log In")
        compose.onNodeWithText("Incorrect email or password.").assertExists()
        click("Forgot password?")
        type("Email", "ravi.login@example.org")
        click("Send reset link")
        compose.onNodeWithText("If an account exists for that email, a reset link is on its way.").assertExists()
        assertEquals("ravi.login@example.org", FirebaseAuth.getInstance().sentPasswordResetEmails.last())
    }

    @Test
    fun continueWithGoogleSignsInWithTheDevicesGoogleAccountAndLeadsToSetup() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The system credential service is absent, so CredentialManager asks the app's provider.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(AccountManager.get(context)).addAccount(Account("neha.google@example.org", "com.google"))
        click("Local")
        click("Continue with Google")
        compose.waitForIdle()
        compose.onNodeWithText("Set up your profile").assertExists()
        assertEquals("neha.google@example.org", FirebaseAuth.getInstance().currentUser?.email)
    }
}
