/*
 * Checks, with the customer scenario prepared before MainActivity launches, that the chat with a
 * business is listed under the Business tab of Messages and that a message sent there shows in it.
 */
package com.drarara.app.ui.hub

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

/** A customer's chat with a business is listed under Business in Messages. */
@RunWith(RobolectricTestRunner::class)
class CustomerChatsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = HubPeople.customer()
    }).around(compose)

    @Test
    fun aBusinessChatIsListedUnderItsSectionAndWritten() {
        compose.navItem("Messages").performClick()
        compose.waitForIdle()
        // The tab label carries its count, so exactly one business chat exists for this customer.
        compose.onNodeWithText("Business 1").performClick()
        compose.onNodeWithText("Lake Cafe").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Message").performTextInput("For two, at seven.")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForIdle()
        // onNodeWithText also matches editable text and needs a single match, so the sent text
        // must no longer sit in the input field as well.
        compose.onNodeWithText("For two, at seven.").assertExists()
    }
}
