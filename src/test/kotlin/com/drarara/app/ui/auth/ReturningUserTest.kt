/*
 * Checks that someone who signed up but never finished local setup is sent back to it. It also
 * checks that a username another account already holds is refused while the form stays on its
 * first step. The rule makes the finished account first and the unfinished one last, so the
 * unfinished one is the account signed in when MainActivity starts.
 */
package com.drarara.app.ui.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.drarara.app.MainActivity
import com.drarara.app.model.AccountType
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.setUpLocalProfile
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Someone signed up earlier and left before the local setup; another person holds a username.
@RunWith(RobolectricTestRunner::class)
class ReturningUserTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.local("kiran@example.org", "Kiran Rao", "kiran_lake")
            TestAccounts.signUp(AccountType.LocalUser, "dev@example.org")
        }
    }).around(compose)

    @Test
    fun aReturningUserResumesSetupAndATakenUsernameIsRefused() {
        compose.onNodeWithText("Set up your profile").assertExists()
        // The username is the one given to the finished account in the rule, so this submission
        // must be refused.
        compose.setUpLocalProfile("Dev Joshi", "kiran_lake")
        compose.waitForIdle()
        compose.onNodeWithText("This username is already taken.").assertExists()
        compose.onNodeWithText("Step 1 of 3").assertExists()
    }
}
