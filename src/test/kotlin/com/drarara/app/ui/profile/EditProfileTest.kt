/*
 * Robolectric UI tests that drive MainActivity's profile editor through Compose semantics, then
 * check both what the screen shows and what a separately built FirebaseAuthRepository loads back.
 * Each test opens the editor from the Profile tab, types values into labelled text fields, saves,
 * and waits for the saved message. Afterwards reloaded() builds its own repository, resolves the
 * session and drains the main looper, so the assertions read the stored profile rather than the
 * screen's state. A rule chain creates the local account before the compose rule launches the
 * activity, so the app starts already signed in.
 */
package com.drarara.app.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.PickedFiles
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import com.drarara.app.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Meera edits her own profile from the Profile tab and saves it through the app's repository.
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    /**
     * Not annotated as a rule itself: it only runs as the inner link of the chain below, so the
     * activity launches after the account exists.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * outerRule runs before() first and then wraps compose; with the order swapped, MainActivity
     * would start before any account was created.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestAccounts.local("meera.edit@example.org", "Meera Shah", "meera_local")
        }
    }).around(compose)

    /**
     * Scrolls before clicking because the Edit Profile entry may sit below the visible part of the
     * profile screen.
     */
    private fun openEditProfile() {
        compose.navItem("Profile").performClick()
        compose.onNodeWithText("Edit Profile").performScrollTo().performClick()
    }

    /**
     * Matches the editable node whose text includes the label, and replaces its whole content
     * rather than appending to what was loaded.
     */
    private fun field(label: String, value: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)

    /** The profile as the repository loads it again from the stand-in's documents. */
    private fun reloaded(): UserProfile {
        // A fresh repository on the application context, independent of the one the activity
        // holds.
        val context = ApplicationProvider.getApplicationContext<Context>()
        val auth = FirebaseAuthRepository(context, AndroidSessionStore(context))
        // The empty callback is enough here: the looper drain below runs whatever the session
        // resolution posted before the profile is read.
        auth.resolveCurrentSession {}
        shadowOf(Looper.getMainLooper()).idle()
        // The !! makes the test fail at once if no local profile was resolved for the session.
        return auth.loadActiveLocalProfile()!!
    }

    @Test
    fun anEditedProfileIsSavedShownAndReloaded() {
        openEditProfile()
        field("Full name", "Meera S Shah")
        // The loaded handle reads "@meera_local"; a plain one is typed in its place.
        field("Username", "meera_shah")
        field("Current city", "Jaipur")
        field("Neighborhood", "Bani Park")
        // Tapping the Art chip adds it to the interests, which the final assertTrue checks.
        compose.onNodeWithText("🎨 Art").performScrollTo().performClick()
        // This toggle turns connect requests off, so the reload expects allowConnectRequests to be
        // false.
        compose.onNodeWithContentDescription("Allow connect requests").performScrollTo().performClick()
        compose.onNodeWithText("Save Profile").performScrollTo().performClick()
        compose.waitFor("Profile settings saved.")
        compose.onNodeWithText("Meera S Shah").assertExists()
        compose.onNodeWithText("Bani Park, Jaipur").assertExists()
        // The saved message's snackbar covers the lower screen: its buttons are pressed by action.
        compose.onNodeWithText("Settings").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // The Settings row pairs the "Connect requests" label with an "Off" sibling, confirming
        // the saved toggle reached that screen.
        compose.onNode(hasText("Connect requests") and hasAnySibling(hasText("Off"))).assertExists()
        compose.onNodeWithText("Change").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // Choosing the "Kilometers2" option and applying it should store radius mode with 2 km,
        // that is 2 * 1_000 = 2_000 meters, as asserted below.
        compose.onNodeWithText("Kilometers2").performClick()
        compose.onNodeWithText("Apply").performClick()
        compose.waitFor("Bani Park · 2km")

        val saved = reloaded()
        // All six fields are compared as one list, so a single failure message shows every stored
        // value at once.
        assertEquals(listOf("Meera S Shah", "Jaipur", "Bani Park", false, "radius", 2_000),
            listOf(saved.fullName, saved.currentCity, saved.neighborhood, saved.allowConnectRequests,
                saved.discoveryRadiusMode, saved.discoveryRadiusMeters))
        // endsWith accepts a stored handle that carries a prefix before "meera_shah", such as the
        // "@" the loaded handle shows.
        assertTrue(saved.username.endsWith("meera_shah") && "🎨 Art" in saved.interests)
    }

    @Test
    fun aPickedPhotoIsUploadedAndBecomesTheAvatar() {
        openEditProfile()
        // This button starts the picker through startActivityForResult, which the shadow activity
        // records.
        compose.onNodeWithText("Choose photo").performClick()
        // The photo picker answers with a small image its provider serves.
        val activity = shadowOf(compose.activity)
        // Takes the intent the picker was started with and answers it with RESULT_OK and a content
        // URI that PickedFiles serves for "me.png".
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(PickedFiles.uri(compose.activity, "me.png")))
        // "Replace photo" appears once the picked image is held by the editor.
        compose.waitFor("Replace photo")
        // As in the first test, the handle is retyped plainly before saving.
        field("Username", "meera_shah")
        compose.onNodeWithText("Save Profile").performScrollTo().performClick()
        compose.waitFor("Profile settings saved.")

        val saved = reloaded()
        assertEquals("image", saved.avatarType)
        // The avatar value must be a Firebase Storage download URL, showing the file was uploaded
        // and not stored as the local URI.
        assertTrue(saved.avatarValue.startsWith("https://firebasestorage.googleapis.com/"))
        // The profile draws the uploaded file read back from that URL.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Meera Shah profile picture").fetchSemanticsNodes().isNotEmpty() }
    }
}
