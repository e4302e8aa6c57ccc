/*
 * Runs MainActivity as the business account. A chain rule prepares the customer scenario and signs
 * in with the cafe's email, and both finish before the activity starts. The test then replies to
 * the customer from the Customer Inquiries list in Messages.
 */
package com.drarara.app.ui.hub

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.drarara.app.MainActivity
import com.drarara.app.ui.navItem
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Lake Cafe answers the customer who wrote to it, from its Customers section. */
@RunWith(RobolectricTestRunner::class)
class BusinessRepliesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // These run in order inside the outer rule, so the business session is the one
            // MainActivity finds when the compose rule launches it.
            HubPeople.customer()
            HubPeople.signIn("cafe@example.org")
        }
    }).around(compose)

    @Test
    fun aBusinessRepliesToItsCustomer() {
        compose.navItem("Messages").performClick()
        compose.onNodeWithText("Customer Inquiries").assertExists()
        // Opens the customer's thread from the inquiries list; waitForIdle lets the chat load
        // before typing into it.
        compose.onNodeWithText("Meera Shah").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Message").performTextInput("Yes, at seven.")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForIdle()
        // The sent message, not the text left in the field.
        compose.onNode(hasText("Yes, at seven.") and !hasSetTextAction()).assertExists()
    }
}
