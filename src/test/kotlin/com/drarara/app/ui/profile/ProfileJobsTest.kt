/*
 * Robolectric UI tests of the profile screen's editor and Settings actions for a signed-in local
 * account. The setup rule creates the account before the compose rule starts the activity, keeping
 * its UserProfile for tests that publish content as that user. Each test walks the UI from the
 * Profile tab and, where the result lives in Firestore, reads the documents directly: account
 * deletion must leave no profile, directory, search or handle document, and the search repair must
 * rebuild deleted entries only for visible content. Other tests cover field validation, the theme
 * switch and logout, and the permissions review with its system settings intent.
 */
package com.drarara.app.ui.profile

import android.Manifest
import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.navItem
import com.drarara.app.ui.setUpLocalProfile
import com.drarara.app.ui.type
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * Set in the rule's before(), so it is ready before any test body runs.
     */
    private lateinit var asha: UserProfile
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            asha = TestAccounts.local("asha.profile@example.org", "Asha Verma", "asha_local")
        }
    }).around(compose)

    private fun openProfile() {
        compose.navItem("Profile").performClick()
        compose.waitForIdle()
    }

    /**
     * Returns the node without acting, so each caller chooses to clear, replace or type.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun save() {
        // The click is sent as a semantics action, which does not depend on the button being
        // hittable on screen.
        compose.onNodeWithText("Save Profile").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun editProfileRefusesInvalidFields() {
        openProfile()
        compose.onNodeWithText("asha_local", substring = true).assertExists()
        compose.onNodeWithText("Edit Profile").performScrollTo().performClick()
        field("Full name").performTextClearance()
        field("Username").performTextClearance()
        // Three fields are made invalid: an empty name, an empty username and a 121-character bio.
        field("Bio").performScrollTo().performTextReplacement("x".repeat(121))
        save()
        compose.onNodeWithText("Please fix the highlighted fields.").assertExists()
        // Exactly three nodes must carry Error semantics, one for each invalid field.
        assertEquals(3, compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)).fetchSemanticsNodes().size)
        // Without Settings on screen the editor is still open, so the invalid save did not leave
        // it.
        compose.onNodeWithText("Settings").assertDoesNotExist()
    }

    @Test
    fun settingsSwitchThemeThenLogOutBackToWelcome() {
        // Marks the credential service unavailable in Robolectric's service manager before the
        // logout path runs.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        openProfile()
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        compose.onNodeWithText("Dark").performScrollTo().performClick()
        compose.onNodeWithText("Log Out").performScrollTo().performClick()
        // "Log Out" opens a confirmation; "Logout" is its button.
        compose.onNodeWithText("Logout").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Choose how you're joining").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun deleteAccountReturnsToWelcomeAndLeavesNothingToFindSoTheNameIsFreeAgain() {
        // Read before deletion, since the current user is gone afterwards.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        openProfile()
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        compose.onNodeWithText("Delete Account").performScrollTo().performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Choose how you're joining").fetchSemanticsNodes().isNotEmpty() }
        // Nobody finds the account any more, and its email and username sign up anew.
        val firestore = FirebaseFirestore.getInstance()
        // The handle document's id is "local_" followed by the username; the path is passed as the
        // message so a failure names the document left behind.
        listOf("accounts/$uid", "userProfiles/$uid", "publicDirectory/$uid", "searchIndex/user_$uid", "handles/local_asha_local").forEach {
            assertFalse(it, firestore.document(it).get().result.exists())
        }
        // Signs up again with the same email and username; reaching Home proves both were
        // released.
        compose.click("Local")
        compose.click("Create account")
        compose.type("Email", "asha.profile@example.org")
        compose.type("Password", "secret123")
        compose.type("Confirm password", "secret123")
        compose.click("Create account")
        compose.setUpLocalProfile("Asha Verma", "asha_local")
        compose.navItem("Home").assertIsSelected()
    }

    @Test
    fun settingsRepairRestoresRemovedSearchEntriesButGivesAFriendsOnlyPostNone() {
        // Each moment's id is the visibility's string form, so their search documents are
        // post_Public and post_FriendsOnly.
        for (visibility in listOf(MomentVisibility.Public, MomentVisibility.FriendsOnly)) {
            FirebaseContentRepository().publishLocalMoment(asha, LocalMoment(
                id = "$visibility", authorId = asha.userId, authorName = asha.fullName, authorUsername = asha.username,
                authorAvatar = asha.avatarValue, text = "Lake walk", placeName = null, city = asha.currentCity, neighborhood = null,
                category = LocalMomentCategory.FoodCafe, visibility = visibility, createdAtLabel = "Just now", createdOrder = 0L,
                likeCount = 0, replyCount = 0, isLikedByCurrentUser = false, isSavedByCurrentUser = false,
            ), UserContentType.Post) {}
        }
        // Drains the looper so both publishes finish before their search entries are deleted.
        shadowOf(Looper.getMainLooper()).idle()
        val firestore = FirebaseFirestore.getInstance()
        val entries = listOf("searchIndex/user_${asha.userId}", "searchIndex/post_Public").map(firestore::document)
        // Removes the user's search entry and the public post's one; the friends-only post's entry
        // is never created.
        entries.forEach { it.delete() }
        openProfile()
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        compose.onNodeWithText("Repair").performScrollTo().performClick()
        // Waits for each message in turn, up to 10 seconds each; "2 items" counts the rebuilt
        // entries.
        for (message in listOf("Search profile repaired.", "Visible search index repaired (2 items).")) {
            compose.waitUntil(10_000) { compose.onAllNodesWithText(message).fetchSemanticsNodes().isNotEmpty() }
        }
        entries.forEach { assertTrue(it.get().result.exists()) }
        // The repair must not add a search entry for the friends-only post.
        assertFalse(firestore.document("searchIndex/post_FriendsOnly").get().result.exists())
    }

    @Test
    fun permissionsAreReviewedAndTheAppSettingsOpen() {
        // Only the camera is granted, so Contacts is expected to show as NotRequested.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        openProfile()
        compose.onNodeWithText("Settings").performScrollTo().performClick()
        compose.onNode(hasText("Camera") and hasAnySibling(hasText("Granted"))).assertExists()
        compose.onNode(hasText("Contacts") and hasAnySibling(hasText("NotRequested"))).assertExists()
        compose.onNodeWithText("Open").performScrollTo().performClick()
        // The "Open" button should start the system app details screen for this package, as the
        // two assertions check.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:${compose.activity.packageName}", intent.dataString)
    }
}
