/*
 * Robolectric Compose tests that run the friends flows in the full MainActivity. Before each test
 * launches the activity, a seeding rule creates a fresh numbered set of accounts and friends-only
 * Flashes, sends Asha two friend requests and signs her in. It also installs a fake contacts
 * provider that returns Dev and Kiran. The tests then drive the notification bell, the Messages
 * tab, the contacts finder on the Home people row and the Home feed. They check how accepting,
 * declining, marking all read, inviting and adding friends change what the UI offers.
 */
package com.drarara.app.ui.home

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.FirebaseFriendRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.navItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Friends from Home: Ravi and Meera have sent Asha friend requests; Dev is in Asha's contacts
// (as is Kiran, who has no account). Each of the three shared a Flash with friends only.
@RunWith(RobolectricTestRunner::class)
class HomeFriendsTest {
    /**
     * Registered under the real contacts authority, so any contacts query the app makes receives
     * this fixed two-row cursor whatever the uri, projection or selection. Writes do nothing.
     */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only the display-name column exists. Dev Patel matches a seeded account and Kiran Rao
         * matches none, which gives the test one "Add friend" case and one "Invite" case.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME)).apply { addRow(arrayOf("Dev Patel")); addRow(arrayOf("Kiran Rao")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    // The stand-ins keep their accounts for the class, while each test starts on a fresh device:
    // every test makes its own people.
    private val seeded = object : ExternalResource() {
        // Runs before the compose rule because of the RuleChain order. The data and the sign-in
        // are therefore in place before MainActivity starts.
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val n = ++runs
            shareWithFriends(TestAccounts.local("dev$n@example.org", "Dev Patel", "dev_$n"))
            val asha = TestAccounts.local("asha$n@example.org", "Asha Verma", "asha_$n")
            for (name in listOf("Ravi Kumar", "Meera Shah")) {
                // "Ravi Kumar" becomes "ravi", which builds both the email and the username for
                // that run.
                val first = name.substringBefore(' ').lowercase()
                shareWithFriends(TestAccounts.local("$first$n@example.org", name, "${first}_$n"))
                // Sent once per sender, straight after that sender's account and Flash are made.
                // Asha ends up with two pending requests.
                FirebaseFriendRepository().sendFriendRequest(asha.userId) {}
                // Idling the main looper lets the callback-based request finish before the next
                // account is created.
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Asha is signed in last, so she is the current user when the activity opens.
            FirebaseAuthRepository(context, AndroidSessionStore(context)).signInWithEmail("asha$n@example.org", "secret123") {}
            shadowOf(Looper.getMainLooper()).idle()
            // Installed after the sign-in and before the activity exists, so the first contacts
            // read already reaches the fake provider.
            Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Publishes one friends-only LocalFlash whose id comes from the author's username and whose
     * text is "<full name>'s rooftop supper". The Home feed test later scrolls to that exact text.
     */
    private fun shareWithFriends(by: UserProfile) {
        val moment = LocalMoment(
            id = "f-${by.username}", authorId = by.userId, authorName = by.fullName, authorUsername = by.username,
            authorAvatar = by.avatarValue, text = "${by.fullName}'s rooftop supper", placeName = null, city = by.currentCity,
            neighborhood = null, category = LocalMomentCategory.FoodCafe, visibility = MomentVisibility.FriendsOnly,
            createdAtLabel = "Just now", createdOrder = 0L, likeCount = 0, replyCount = 0, isLikedByCurrentUser = false, isSavedByCurrentUser = false,
        )
        FirebaseContentRepository().publishLocalMoment(by, moment, UserContentType.LocalFlash) {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        private var runs = 0
    }

    /**
     * The outer seeding rule wraps the activity rule, so setup always finishes before launch.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(seeded).around(compose)

    @Test
    fun actOnANotificationThenMarkAllRead() {
        compose.onNodeWithContentDescription("Notifications").performClick()
        // Accepting the first of the two requests should leave exactly one "Accept" button.
        compose.onAllNodesWithText("Accept")[0].performClick()
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodesWithText("Accept").fetchSemanticsNodes().size)
        compose.onNodeWithText("Mark all read", substring = true).performClick()
        compose.waitForIdle()
        // Once everything is read, the "Mark all read" control turns disabled rather than
        // disappearing.
        compose.onNodeWithText("Mark all read", substring = true).assertIsNotEnabled()
    }

    @Test
    fun aRequestDeclinedInMessagesNoLongerOffersAcceptInTheBell() {
        compose.navItem("Messages").performClick()
        // The click action is invoked through semantics, which needs no touch hit-test on the
        // button.
        compose.onAllNodesWithText("Decline")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        compose.navItem("Home").performClick()
        compose.onNodeWithContentDescription("Notifications").performClick()
        // Of the two requests, the declined one no longer offers Accept in the bell, so one button
        // remains.
        assertEquals(1, compose.onAllNodesWithText("Accept").fetchSemanticsNodes().size)
    }

    @Test
    fun findContactsAddAMatchAndInviteTheRest() {
        // Permission is granted before the finder is tapped, so the contacts read goes ahead
        // instead of asking.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        compose.onNodeWithTag("home-feed").performScrollToKey("people")
        // The people row is the last row on screen.
        val people = compose.onAllNodes(hasScrollToNodeAction()).let { it[it.fetchSemanticsNodes().size - 1] }
        // The horizontal people row has to be scrolled before each chip or card can be clicked.
        people.performScrollToNode(hasText("Find friends from contacts"))
        compose.onNodeWithText("Find friends from contacts").performClick()
        people.performScrollToNode(hasText("Kiran Rao"))
        // Kiran has no account, so the single "Invite" button belongs to him. It must start a
        // share chooser.
        compose.onNodeWithText("Invite").performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(compose.activity).nextStartedActivity.action)
        people.performScrollToNode(hasText("Local/demo contact match"))
        // The last "Add friend" node is taken, which is the one on the contact-match card for Dev.
        compose.onAllNodesWithText("Add friend").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Friend request sent to Dev Patel.").assertExists()
    }

    @Test
    fun aFriendsOnlyFlashShowsToAcceptedFriendsOnly() {
        compose.onNodeWithContentDescription("Notifications").performClick()
        // Index 0 is clicked twice because an accepted request loses its button. This accepts both
        // Ravi and Meera.
        repeat(2) { compose.onAllNodesWithText("Accept")[0].performClick(); compose.waitForIdle() }
        compose.onNodeWithText("Close").performClick()
        val feed = compose.onNodeWithTag("home-feed")
        // A friend's friends-only Flash can be scrolled to. performScrollToNode throws
        // AssertionError when no node matches, which the next check relies on for Dev's Flash.
        feed.performScrollToNode(hasText("Ravi Kumar's rooftop supper"))
        // Dev is not Asha's friend.
        assertThrows(AssertionError::class.java) { feed.performScrollToNode(hasText("Dev Patel's rooftop supper")) }
    }
}
