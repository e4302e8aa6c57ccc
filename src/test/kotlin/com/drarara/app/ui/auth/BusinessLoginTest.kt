package com.drarara.app.ui.auth

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// A business that finished its setup earlier, signed out; another account was made since.
@RunWith(RobolectricTestRunner::class)
class BusinessLoginTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.business("lakecafe.login@example.org", "Lake Cafe", "lakecafe")
            TestAccounts.local("meera.login@example.org", "Meera Shah", "meera_login")
            val context = ApplicationProvider.getApplicationContext<Context>()
            FirebaseAuthRepository(context, AndroidSessionStore(context)).logout()
        }
    }).around(compose)

    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun click(label: String) = compose.onNodeWithText(label).performScrollTo().performClick()

    @Test
    fun aReturningBusinessLogsInToItsDashboard() {
        click("Log in")
        type("Email", "lakecafe.login@example.org")
        type("Password", "secret123")
        click("Log In")
        compose.waitForIdle()
        compose.onNode(hasText("Dashboard") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        compose.onNodeWithText("Edit Business Profile").assertExists()
    }
}
