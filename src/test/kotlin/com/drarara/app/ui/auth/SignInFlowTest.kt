/*
 * Drives sign-up, log-in, password reset and Google sign-in through MainActivity from a signed-out
 * start. The outer rule initialises Firebase and signs out before the compose rule starts the
 * activity. Each test uses an email of its own, because accounts made in one test are still there
 * in the next. The private helpers fill the create-account form or register a device Google
 * account. The tests then check the screen reached, the current Firebase user, and the recorded
 * analytics events or reset emails.
 */
package com.drarara.app.ui.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.ui.click
import com.drarara.app.ui.navItem
import com.drarara.app.ui.setUpLocalProfile
import com.drarara.app.ui.type
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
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
            // initializeApp runs before FirebaseAuth.getInstance, which needs a default Firebase
            // app to exist.
            FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
            FirebaseAuth.getInstance().signOut()
        }
    }).around(compose)

    /**
     * The first Create account click opens the form and the second submits it; both password
     * fields get the same value so the match check passes.
     */
    private fun signUp(accountType: String, email: String) {
        compose.click(accountType)
        compose.click("Create account")
        compose.type("Email", email)
        compose.type("Password", "secret123")
        compose.type("Confirm password", "secret123")
        compose.click("Create account")
        compose.waitForIdle()
    }

    @Test
    fun aNewLocalUserSignsUpCompletesSetupAndReachesHome() {
        signUp("Local", "asha.signup@example.org")
        compose.setUpLocalProfile("Asha Verma", "asha_signup")
        compose.waitForIdle()
        compose.navItem("Home").assertIsSelected()
        compose.navItem("Profile").assertExists()
        // The last sign_up event must carry the Local type that was chosen on the first screen.
        val signUp = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).loggedEvents.last { it.first == "sign_up" }
        assertEquals("Local", signUp.second?.getString("account_type"))
    }

    @Test
    fun aBusinessSignsUpCompletesSetupAndReachesTheDashboard() {
        signUp("Business", "lakecafe.signup@example.org")
        compose.type("Business name", "Lake Cafe")
        // Replaces the whole field text rather than appending to it, so the handle is given
        // together with its business@ prefix.
        compose.onNodeWithText("Business handle").performTextReplacement("business@lakecafe_signup")
        compose.type("City", "Udaipur")
        compose.type("Neighbourhood", "Sector 5")
        compose.click("Finish setup")
        compose.waitForIdle()
        compose.navItem("Dashboard").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Lake Cafe").assertExists()
        compose.onNodeWithText("Edit Business Profile").assertExists()
    }

    @Test
    fun logInRefusesAWrongPasswordAndAnEmptyEmailAndResetSends() {
        // The account is made directly through FirebaseAuth and then signed out, so it exists
        // while the app holds no session.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ravi.login@example.org", "secret123")
        FirebaseAuth.getInstance().signOut()
        compose.click("Log in")
        // Submitting with an empty email comes first and must be refused before any password is
        // checked.
        compose.click("Log In")
        compose.onNodeWithText("Email is required.").assertExists()
        compose.type("Email", "ravi.login@example.org")
        compose.type("Password", "wrong-pass1")
        compose.click("Log In")
        compose.onNodeWithText("Incorrect email or password.").assertExists()
        compose.click("Forgot password?")
        compose.type("Email", "ravi.login@example.org")
        compose.click("Send reset link")
        compose.onNodeWithText("If an account exists for that email, a reset link is on its way.").assertExists()
        // The last entry recorded in sentPasswordResetEmails must be the email typed into the
        // reset form.
        assertEquals("ravi.login@example.org", FirebaseAuth.getInstance().sentPasswordResetEmails.last())
        compose.click("New here? Create an account")
        // Moving to the create-account screen must clear the reset confirmation message.
        compose.onNodeWithText("If an account exists for that email, a reset link is on its way.").assertDoesNotExist()
    }

    private fun addGoogleAccount(email: String) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The system credential service is absent, so CredentialManager asks the app's provider.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        // Adds a device account of type com.google with the given email, which the Google flow
        // then signs in with.
        shadowOf(AccountManager.get(context)).addAccount(Account(email, "com.google"))
    }

    @Test
    fun continueWithGoogleSignsInWithTheDevicesGoogleAccountAndLeadsToSetup() {
        addGoogleAccount("neha.google@example.org")
        compose.click("Local")
        compose.click("Continue with Google")
        compose.waitForIdle()
        compose.onNodeWithText("Set up your profile").assertExists()
        assertEquals("neha.google@example.org", FirebaseAuth.getInstance().currentUser?.email)
    }

    @Test
    fun continueWithGoogleBeforeChoosingATypeThenLocalLeadsToSetup() {
        addGoogleAccount("kabir.google@example.org")
        // Google is chosen before any account type, so Local and then Continue as Local must still
        // lead to setup.
        compose.click("Continue with Google")
        compose.click("Local")
        compose.click("Continue as Local")
        compose.onNodeWithText("Set up your profile").assertExists()
    }
}
