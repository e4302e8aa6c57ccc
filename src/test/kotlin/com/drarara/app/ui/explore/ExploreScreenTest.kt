package com.drarara.app.ui.explore

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import com.drarara.app.MainActivity
import com.drarara.app.model.AccountType
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.model.Club
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.SEARCH_INDEX_COLLECTION
import com.drarara.app.model.SearchIndexEntry
import com.drarara.app.model.SearchIndexType
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.model.searchTerms
import com.drarara.app.model.toSearchIndexEntry
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Explore from the app's start: Ana (a neighbour with two posts), a club and a business are in the
 * stand-in Firebase; the signed-in user "Mia" opens Explore from the bottom bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class ExploreScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = seedNeighbourhood()
    }).around(compose)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun localAccount(email: String, name: String, username: String): Pair<FirebaseAuthRepository, UserProfile> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val repository = FirebaseAuthRepository(context, AndroidSessionStore(context))
        repository.selectAccountType(AccountType.LocalUser)
        repository.createAccountWithEmail(email.replace("@", "${System.nanoTime()}@"), "lisbon-pass-1") { }
        idle()
        val profile = UserProfile(
            userId = FirebaseAuth.getInstance().currentUser!!.uid, fullName = name, username = username, bio = "",
            avatarType = "initials", avatarValue = name.take(1), currentCity = "Lisbon", neighborhood = "Alfama",
            hometown = "Lisbon", interests = listOf("Coffee"), citiesKnown = listOf("Lisbon"), profilePrivacy = "Public",
            allowConnectRequests = true, showNeighborhood = true, showActivity = true,
        )
        repository.completeLocalUserSetup(profile) { }
        idle()
        return repository to profile
    }

    private fun moment(author: UserProfile, id: String, text: String) = LocalMoment(
        id = id, authorId = author.userId, authorName = author.fullName, authorUsername = author.username, authorAvatar = "A",
        text = text, placeName = "Miradouro", city = "Lisbon", neighborhood = "Alfama", category = LocalMomentCategory.FoodCafe,
        visibility = MomentVisibility.Public, createdAtLabel = "now", createdOrder = System.currentTimeMillis(),
        likeCount = 0, replyCount = 0, isLikedByCurrentUser = false, isSavedByCurrentUser = false,
    )

    private fun seedNeighbourhood() {
        FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
        val (anaAuth, ana) = localAccount("ana@example.com", "Ana Silva", "ana")
        val content = FirebaseContentRepository()
        content.publishLocalMoment(ana, moment(ana, "m1", "Sunset coffee on the terrace"), UserContentType.Post) { }
        content.publishLocalMoment(ana, moment(ana, "m2", "Street market this morning"), UserContentType.Post) { }
        idle()
        val index = FirebaseFirestore.getInstance().collection(SEARCH_INDEX_COLLECTION)
        val club = Club(
            id = "club-chess", creatorId = ana.userId, name = "Alfama Chess Club", category = "Games", description = "Weekly games",
            city = "Lisbon", neighborhood = "Alfama", rangeLabel = "City", memberCount = 12, isPrivate = false, status = "Active",
        ).toSearchIndexEntry()
        val terms = searchTerms(listOf("Bean Bar", "beanbar", "Coffee"), exactTokens = listOf("beanbar"))
        val business = SearchIndexEntry(
            id = "business_bean", sourceCollection = "businessProfiles", sourceId = "bean", type = SearchIndexType.Business,
            title = "Bean Bar", subtitle = "Coffee in Alfama", handle = "business@beanbar", handleNormalized = "beanbar",
            ownerUid = "bean", businessUid = "bean", city = "Lisbon", neighborhood = "Alfama", category = "Cafe",
            searchKeywords = terms.keywords, searchPrefixes = terms.prefixes, isSearchable = true, visibility = "public",
        )
        listOf(club, business).forEach { index.document(it.id).set(it.toFirestoreData(0L, 0L)) }
        idle()
        anaAuth.logout()
        localAccount("mia@example.com", "Mia Costa", "mia")
    }

    private fun openExplore() {
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Explore")).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(androidx.compose.ui.test.hasText("Explore")).onFirst().performClick()
    }

    private fun search(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
    }

    @Test
    fun searchFindsAPersonByHandleSendsAFriendRequestAndShowsTheEmptyResult() {
        openExplore()
        search("@ana")
        compose.onNodeWithText("Ana Silva").assertExists()
        compose.onNodeWithText("Add Friend").performClick()
        compose.onNodeWithText("Requested").assertExists()
        search("@nobody")
        compose.onNodeWithText("No user found for this username").assertExists()
    }
}
