/*
 * Checks that a business account that finished setup and then signed out can log back in to its
 * dashboard. It also checks that picking Local with Google for that business's email keeps its
 * Business type. The outer rule makes the business, then a local account, then logs out through
 * FirebaseAuthRepository. All of this runs before the compose rule starts MainActivity, so every
 * test begins signed out with both accounts in place.
 */
package com.drarara.app.ui.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.logIn
import com.drarara.app.ui.navItem
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

// A business that finished its setup earlier, signed out; another account was made since.
@RunWith(RobolectricTestRunner::class)
class BusinessLoginTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain runs the ExternalResource's before first and the compose rule inside it, so the
     * accounts exist before the activity launches; reversing the order would start the activity
     * first.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.business("lakecafe.login@example.org", "Lake Cafe", "lakecafe")
            TestAccounts.local("meera.login@example.org", "Meera Shah", "meera_login")
            val context = ApplicationProvider.getApplicationContext<Context>()
            // Signs out whichever account the last TestAccounts call left signed in, here the
            // local one made second, so the tests start from a signed-out app.
            FirebaseAuthRepository(context, AndroidSessionStore(context)).logout()
        }
    }).around(compose)

    @Test
    fun aReturningBusinessLogsInToItsDashboard() {
        compose.logIn("lakecafe.login@example.org")
        compose.waitForIdle()
        compose.navItem("Dashboard").performClick()
        compose.onNodeWithText("Edit Business Profile").assertExists()
        // Takes the last recorded analytics event named login; its bundle must name the business
        // type, not the Local type of the account made after it.
        val login = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).loggedEvents.last { it.first == "login" }
        assertEquals("Business", login.second?.getString("account_type"))
    }

    @Test
    fun aBusinessPickingLocalWithGoogleIsToldItKeptItsType() {
        // The credential service is marked unavailable and a com.google device account with the
        // business's email is added, so Continue with Google signs in as that business while Local
        // is selected.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(AccountManager.get(ApplicationProvider.getApplicationContext())).addAccount(Account("lakecafe.login@example.org", "com.google"))
        compose.click("Local")
        compose.click("Continue with Google")
        compose.onNodeWithText("This account is already set up as Business. We kept its existing account type.").assertExists()
    }
}
