package com.drarara.app.ui

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.AccountType
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.AndroidSessionStore
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // A local account that finished setup is signed in before the app starts.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            FirebaseApp.initializeApp(context)
            FirebaseAuth.getInstance().signOut()
            val auth = FirebaseAuthRepository(context, AndroidSessionStore(context))
            auth.selectAccountType(AccountType.LocalUser)
            auth.createAccountWithEmail("meera.shell@example.org", "secret123") { }
            shadowOf(Looper.getMainLooper()).idle()
            val profile = UserProfile(
                userId = auth.activeSession()!!.accountId, fullName = "Meera Shah", username = "meera_shell", bio = "",
                avatarType = "initials", avatarValue = "MS", currentCity = "Udaipur", neighborhood = "Sector 5",
                hometown = "Udaipur", interests = emptyList(), citiesKnown = listOf("Udaipur"), profilePrivacy = "Public",
                allowConnectRequests = true, showNeighborhood = true, showActivity = true,
            )
            auth.completeLocalUserSetup(profile) { }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }).around(compose)

    private fun navItem(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    @Test
    fun aSignedInUserLandsOnTheBottomBarAndEachDestinationOpens() {
        navItem("Home").assertIsSelected()
        compose.onNodeWithText("Hello, Meera").assertExists()
        val screens = listOf(
            "Explore" to "Search people, @username, places, clubs",
            "Messages" to "Search chats",
            "City's New" to "Udaipur's New",
            "Profile" to "Edit Profile",
        )
        for ((label, text) in screens) {
            navItem(label).performClick()
            navItem(label).assertIsSelected()
            compose.onNodeWithText(text).assertExists()
        }
    }
}
