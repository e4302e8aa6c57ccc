/*
 * Starts MainActivity with a finished local account signed in, then clicks each bottom-bar
 * destination and checks that it becomes selected and shows its text. Screen views logged to
 * Firebase Analytics must come out once per destination, in click order, starting with home at
 * launch.
 */
package com.drarara.app.ui

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * Launches MainActivity; the rule chain below wraps it instead of registering it as a rule
     * itself.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // A local account that finished setup is signed in before the app starts.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // The chain runs this before() ahead of the compose rule, so the account exists when the
        // activity starts.
        override fun before() {
            TestAccounts.local("meera.shell@example.org", "Meera Shah", "meera_shell")
        }
    }).around(compose)

    @Test
    fun aSignedInUserLandsOnTheBottomBarAndEachDestinationOpens() {
        // Home is selected right at launch.
        compose.navItem("Home").assertIsSelected()
        compose.onNodeWithText("Hello, Meera").assertExists()
        val screens = listOf(
            "Explore" to "Search people, @username, places, clubs",
            "Messages" to "Search chats",
            "City's New" to "Udaipur's New",
            "Profile" to "Edit Profile",
        )
        for ((label, text) in screens) {
            compose.navItem(label).performClick()
            compose.navItem(label).assertIsSelected()
            compose.onNodeWithText(text).assertExists()
        }
        // Only screen_view events are kept, as their screen_name values; exactly five means
        // neither the launch nor a selection logs twice.
        val viewed = FirebaseAnalytics.getInstance(ApplicationProvider.getApplicationContext()).loggedEvents
            .filter { it.first == "screen_view" }.map { it.second?.getString("screen_name") }
        assertEquals(listOf("home", "explore", "messages", "citys_new", "profile"), viewed)
    }
}
