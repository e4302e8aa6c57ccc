/*
 * Drives the real MainActivity under Robolectric for a user who is already signed in. A rule
 * creates an email account, completes the local profile and drains the main looper before the
 * activity launches. Each test then works through home: the greeting and feed sections, the
 * notifications sheet, the approximate-location permission flow ending in the app settings, and a
 * Local Flash that shows in the feed once published.
 */
package com.drarara.app.ui.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.AccountType
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.defaultUserProfile
import com.drarara.app.platform.AndroidSessionStore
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

// Home from the app's start: an email account with a finished local profile, signed in before
// MainActivity starts.
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Each idle() drains the main looper so the asynchronous callbacks of account creation and
     * profile setup run before the next step depends on them.
     */
    private val signedIn = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            FirebaseApp.initializeApp(context)
            val auth = FirebaseAuthRepository(context, AndroidSessionStore(context))
            auth.selectAccountType(AccountType.LocalUser)
            auth.createAccountWithEmail("asha@example.org", "Lake#City2026") {}
            shadowOf(Looper.getMainLooper()).idle()
            // The uid comes from the account just created, and the !! fails the setup if creation
            // has not finished by the idle above.
            val profile = defaultUserProfile.copy(userId = FirebaseAuth.getInstance().currentUser!!.uid, username = "asha_local")
            auth.completeLocalUserSetup(profile) {}
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule's before runs first, so the session exists by the time the compose rule
     * launches MainActivity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(signedIn).around(compose)

    /**
     * performScrollToNode fails when no item has the text, so each call also checks that the feed
     * holds it.
     */
    private fun scrollHomeTo(text: String) {
        compose.onNodeWithTag("home-feed")
            .performScrollToNode(hasText(text))
    }

    @Test
    fun browseTheHomeFeed() {
        compose.onNodeWithText("Hello, Asha").assertExists()
        compose.onNodeWithText("Your Flash").assertExists()
        scrollHomeTo("Local businesses")
        scrollHomeTo("Local Flash")
    }

    @Test
    fun notificationsOpenFilterAndClose() {
        // A fresh account has no notifications, so the sheet is empty and Mark all read is
        // disabled; after Close, NEW TODAY must no longer be on screen.
        compose.onNodeWithContentDescription("Notifications").performClick()
        compose.onNodeWithText("You're all caught up").assertExists()
        compose.onNodeWithText("Mark all read").assertIsNotEnabled()
        compose.onNodeWithText("Activity").performClick()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("NEW TODAY").assertDoesNotExist()
    }

    @Test
    fun aRefusedLocationLeadsToTheAppSettings() {
        compose.onNodeWithText("Use approximate location").performScrollTo().performClick()
        // Robolectric records the permission request instead of showing a dialog. The test reads
        // it back to check that only coarse location was asked for, then answers with that request
        // code as denied.
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.onNodeWithText("Approximate location is off").assertExists()
        // The settings intent is not really launched; Robolectric keeps it as the next started
        // activity, whose action is compared.
        compose.onNodeWithText("Open Settings").performClick()
        assertEquals(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            shadowOf(compose.activity).nextStartedActivity.action
        )
    }

    @Test
    fun aLocalFlashJustPublishedReachesTheFeed() {
        // The create menu opens the Local Flash composer. waitForIdle after Publish lets the post
        // settle before the feed is scrolled to its text.
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText("Local Flash").performClick()
        compose.onNodeWithText("What is happening around you?").performScrollTo().performTextInput("Fresh jalebi at the corner stall")
        compose.onNodeWithText("Publish").performClick()
        compose.waitForIdle()
        scrollHomeTo("Fresh jalebi at the corner stall")
    }
}
