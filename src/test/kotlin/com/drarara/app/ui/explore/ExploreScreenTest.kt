/*
 * Runs MainActivity under Robolectric on a tall 411×1000 dp screen and drives Explore as Mia.
 * Before the activity starts, the outer rule seeds a Bean Bar offer post, two public posts by Ana
 * and her chess club. It also records each creator's id against a display name in creators and
 * then creates Mia's account. The tests cover search, opening profiles, map intents, the browse
 * tabs, liking and hiding items in the viewer, chats after a friend request and event needs.
 * onAnasPhone switches the session to Ana for her steps, and recommendation signals and analytics
 * events are read back afterwards.
 */
package com.drarara.app.ui.explore

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.drarara.app.MainActivity
import com.drarara.app.model.BusinessPostDraft
import com.drarara.app.model.Club
import com.drarara.app.model.FirebaseClubRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.FirebaseEventNeedRepository
import com.drarara.app.model.FirebaseFriendRepository
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.NeedCard
import com.drarara.app.model.NeedCardType
import com.drarara.app.model.RecommendationAction
import com.drarara.app.model.RecommendationSignal
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.ui.TestAccounts
import com.drarara.app.ui.click
import com.drarara.app.ui.hub.HubPeople
import com.drarara.app.ui.navItem
import com.drarara.app.ui.type
import com.drarara.app.ui.waitFor
import com.google.firebase.analytics.FirebaseAnalytics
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
 * Explore from the app's start: Ana (a neighbour with two posts and a club) and the business Bean Bar
 * (an offer post) are in the stand-in Firebase; the signed-in user "Mia" opens Explore from the bottom bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class ExploreScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Seeding sets ana and mia, which the tests read later.
        override fun before() = seedNeighbourhood()
    }).around(compose)

    /**
     * Maps a creator uid to the name shown, so recorded signals can be checked by name.
     */
    private val creators = mutableMapOf<String, String>()
    private lateinit var ana: UserProfile
    private lateinit var mia: UserProfile

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Every moment is public and placed in its author's own city and neighbourhood.
     */
    private fun moment(author: UserProfile, id: String, text: String) = LocalMoment(
        id = id, authorId = author.userId, authorName = author.fullName, authorUsername = author.username, authorAvatar = "A",
        text = text, placeName = "Miradouro", city = author.currentCity, neighborhood = author.neighborhood, category = LocalMomentCategory.FoodCafe,
        visibility = MomentVisibility.Public, createdAtLabel = "now", createdOrder = System.currentTimeMillis(),
        likeCount = 0, replyCount = 0, isLikedByCurrentUser = false, isSavedByCurrentUser = false,
    )

    private fun seedNeighbourhood() {
        val bean = TestAccounts.business("bean@example.com", "Bean Bar", "beanbar")
        // The offer uses the business's own city and neighbourhood, with no location.
        val draft = BusinessPostDraft(category = "Offer", title = "Cold brew happy hour", caption = "Two for one", tags = listOf("Coffee"),
            city = bean.city, neighborhood = bean.neighborhood, location = null)
        FirebaseContentRepository().publishBusinessPost(bean, draft) { }
        ana = TestAccounts.local("ana@example.com", "Ana Silva", "ana")
        val content = FirebaseContentRepository()
        content.publishLocalMoment(ana, moment(ana, "m1", "Sunset coffee on the terrace"), UserContentType.Post) { }
        content.publishLocalMoment(ana, moment(ana, "m2", "Street market this morning"), UserContentType.Post) { }
        FirebaseClubRepository().createOwnedClub(Club(
            id = "club-chess", creatorId = ana.userId, name = "Sector Chess Club", category = "Games", description = "Weekly games",
            city = ana.currentCity, neighborhood = ana.neighborhood, rangeLabel = "City", memberCount = 12, isPrivate = false, status = "Active",
        )) { }
        // One idle covers the four writes above; their callbacks are empty.
        idle()
        // The business is keyed by ownerAccountId, and the viewer test expects that id as the
        // creatorUid of a signal.
        creators += mapOf(bean.ownerAccountId to bean.businessName, ana.userId to ana.fullName)
        mia = TestAccounts.local("mia@example.com", "Mia Costa", "mia")
    }

    // Ana, on her own phone, does [asAna] while Mia has the app open.
    private fun onAnasPhone(asAna: () -> Unit) {
        // Signs in as Ana, runs asAna and idles so its queued work runs, then signs Mia back in.
        // The activity stays open throughout.
        HubPeople.signIn("ana@example.com")
        asAna()
        idle()
        HubPeople.signIn("mia@example.com")
    }

    private fun publishEventNeed(owner: UserProfile, title: String) {
        // The event starts a day ahead and lasts 7,200,000 ms (2 hours), with 5 places. The id
        // event-<username> differs for each owner.
        val start = System.currentTimeMillis() + 86_400_000
        FirebaseEventNeedRepository().publishEvent(owner, NeedCard(
            id = "event-${owner.username}", creatorId = owner.userId, creatorName = owner.fullName, type = NeedCardType.EVENT_NEED,
            category = "Sports & Players", title = title, description = "Gloves provided.", city = owner.currentCity, neighborhood = owner.neighborhood,
            centerLatitude = null, centerLongitude = null, rangeLabel = "2 km", rangeMeters = 2000, timeLabel = "Event", actionLabel = "Apply",
            interestedCount = 0, status = "Open", eventStartAtMillis = start, eventEndAtMillis = start + 7_200_000, maxParticipants = 5,
        )) { }
        idle()
    }

    private fun openExplore() {
        // Waits up to 10 s for an Explore label to be composed, then clicks the first of possibly
        // several.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Explore")).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("Explore")).onFirst().performClick()
    }

    private fun search(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        // Advancing the test clock 500 ms after replacing the text lets the search run on the
        // settled query.
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
    }

    @Test
    fun searchFindsAPersonByHandleSendsAFriendRequestAndShowsTheEmptyResult() {
        openExplore()
        // A leading @ searches by handle.
        search("@ana")
        compose.onNodeWithText("Ana Silva").assertExists()
        compose.onNodeWithText("Add Friend").performClick()
        compose.onNodeWithText("Requested").assertExists()
        search("@nobody")
        // An unknown handle shows the empty-result message.
        compose.onNodeWithText("No user found for this username").assertExists()
    }

    @Test
    fun searchFindsBusinessesClubsAndPostsWithFiltersAndSuggestedSearches() {
        openExplore()
        // The business@ prefix finds the business by its handle.
        search("business@beanbar")
        compose.onNodeWithText("Bean Bar").assertExists()
        search("coffee")
        compose.onNodeWithText("Sunset coffee on the terrace").assertExists()
        compose.onNodeWithText("Bean Bar").assertExists()
        // The Posts filter keeps Ana's post and drops the business.
        compose.onNodeWithText("Posts").performClick()
        compose.onNodeWithText("Bean Bar").assertDoesNotExist()
        compose.onNodeWithText("Sunset coffee on the terrace").assertExists()
        compose.onNodeWithText("All").performClick()
        search("chess")
        compose.onNodeWithText("Sector Chess Club").assertExists()
        // The query is submitted from the keyboard. After Clear, chess is offered under Suggested
        // searches and reruns the search when tapped.
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("Suggested searches").assertExists()
        compose.onNodeWithText("chess").performClick()
        compose.mainClock.advanceTimeBy(500)
        compose.onNodeWithText("Sector Chess Club").assertExists()
    }

    @Test
    fun aResultOpensAPersonsProfileAndABusinessProfile() {
        openExplore()
        search("@ana")
        compose.onNodeWithText("Ana Silva").performClick()
        // Ana's profile counts the two posts that were seeded.
        compose.onNodeWithText("2 posts").assertExists()
        openExplore()
        search("business@beanbar")
        compose.onNodeWithText("Bean Bar").performClick()
        compose.onNodeWithText("Cafe · Udaipur").assertExists()
        compose.onNodeWithText("Follow").assertExists()
    }

    @Test
    fun aPostFromTheResultsGivesDirectionsOrSaysNoMapsAppIsThereAndIsSaved() {
        openExplore()
        search("sunset")
        val application = shadowOf(compose.activity.application)
        // With checkActivities(true), Robolectric fails a start that no activity resolves, so the
        // app shows its no-maps message. With the check off, the intent is recorded and can be
        // read back.
        application.checkActivities(true)
        compose.onNodeWithText("Sector 5").performClick()
        compose.onNodeWithText("No maps app is available on this device.").assertExists()
        application.checkActivities(false)
        compose.onNodeWithText("Sector 5").performClick()
        val directions = application.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, directions.action)
        // The geo query joins the post text, neighbourhood and city. The URI is decoded so the
        // comparison reads plainly.
        assertEquals("geo:0,0?q=Sunset coffee on the terrace, Sector 5, Udaipur", directions.data.toString().let(Uri::decode))
        // Saving toggles the button to its remove action.
        compose.onNodeWithContentDescription("Save item").performClick()
        compose.onNodeWithContentDescription("Remove saved item").assertExists()
    }

    @Test
    fun theTabsBrowseForYouPeopleFlashAndPlaces() {
        openExplore()
        // For You shows both the offer and Ana's first post.
        compose.onNodeWithText("Cold brew happy hour").assertExists()
        compose.onNodeWithText("Sunset coffee on the terrace").assertExists()
        compose.onNodeWithText("People").performClick()
        compose.onNodeWithText("Ana Silva").assertExists()
        // Localz Flash shows Ana's posts without the business offer. Places shows the offer
        // without her post.
        compose.onNodeWithText("Localz Flash").performClick()
        compose.onNodeWithText("Street market this morning").assertExists()
        compose.onNodeWithText("Cold brew happy hour").assertDoesNotExist()
        compose.onNodeWithText("Places").performClick()
        compose.onNodeWithText("Cold brew happy hour").assertExists()
        compose.onNodeWithText("Sunset coffee on the terrace").assertDoesNotExist()
    }

    @Test
    fun anOfferLikedInTheViewerIsStillLikedAfterLeavingExplore() {
        openExplore()
        compose.onNodeWithText("Cold brew happy hour").performClick()
        compose.onNodeWithText("Like").performClick()
        // Leaving for Home and coming back must keep the offer shown as Liked.
        compose.navItem("Home").performClick()
        openExplore()
        compose.onNodeWithText("Cold brew happy hour").performClick()
        compose.onNodeWithText("Liked").assertExists()
    }

    @Test
    fun theForYouViewerSwipesAndRecordsNotInterestedAndHideCreator() {
        openExplore()
        compose.onNodeWithText("Sunset coffee on the terrace").performClick()
        // The viewer opens at the first of three seeded items.
        compose.onNodeWithText("1 / 3").assertExists()
        compose.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        compose.onNodeWithText("2 / 3").assertExists()
        compose.onNodeWithText("More").performClick()
        // Not interested on item 2 drops it and shows Street market. Hide creator there then
        // removes all of Ana's content, leaving the viewer empty.
        compose.onNodeWithText("Not interested").performClick()
        compose.onNodeWithText("Street market this morning").assertExists()
        compose.onNodeWithText("More").performClick()
        compose.onNodeWithText("Hide creator").performClick()
        compose.onNodeWithText("No local content is available yet.").assertExists()

        val signals = mutableListOf<RecommendationSignal>()
        FirebaseContentRepository().loadRecentRecommendationSignals({ signals += it }, { })
        idle()
        // Sorting by action relies on NotInterested being declared before HideCreator. creators
        // turns each uid into a name, so Bean Bar must be the one marked not interested and Ana
        // Silva the one hidden.
        val hidden = signals.filter { it.action == RecommendationAction.NotInterested || it.action == RecommendationAction.HideCreator }
        assertEquals(listOf("Bean Bar" to RecommendationAction.NotInterested, "Ana Silva" to RecommendationAction.HideCreator),
            hidden.sortedBy { it.action }.map { creators[it.creatorUid] to it.action })
        // Analytics events named recommendation_signal are compared by their action parameter, in
        // the order logged, with other actions filtered out.
        val logged = FirebaseAnalytics.getInstance(compose.activity).loggedEvents.filter { it.first == "recommendation_signal" }
        assertEquals(listOf("not_interested", "hide_creator"), logged.map { it.second?.getString("action") }.filter { it in setOf("not_interested", "hide_creator") })
    }

    @Test
    fun replyInTheViewerOpensTheChatWithTheOwnerOrWithTheBusiness() {
        // Before they are friends, Reply only tells Mia why no chat opens.
        openExplore()
        compose.onNodeWithText("Sunset coffee on the terrace").performClick()
        compose.onNodeWithText("Reply").performClick()
        compose.waitFor("You can message after the friend request is accepted.")
        compose.mainClock.advanceTimeBy(5_000) // the message goes, uncovering the viewer's Reply
        // Mia asks Ana to be friends; Ana accepts.
        FirebaseFriendRepository().sendFriendRequest(ana.userId) { }
        idle()
        onAnasPhone {
            // On Ana's session, the observer accepts every incoming request it lists, Mia's
            // included. The idle inside onAnasPhone lets this run.
            FirebaseFriendRepository().observeIncomingRequests({ list -> list.forEach { FirebaseFriendRepository().acceptFriendRequest(it.requestId) { } } }, { })
        }
        openExplore()
        compose.onNodeWithText("Sunset coffee on the terrace").performClick()
        compose.onNodeWithText("Reply").performClick()
        compose.waitForIdle()
        // A Voice call button and Ana's name show that the chat with Ana opened.
        compose.onNodeWithContentDescription("Voice call").assertExists()
        compose.onNodeWithText("Ana Silva").assertExists()
        openExplore()
        compose.onNodeWithText("Cold brew happy hour").performClick()
        // Reply on the business offer opens a business chat without any friendship.
        compose.onNodeWithText("Reply").performClick()
        compose.waitFor("Business chat opened.")
        compose.onNodeWithText("Bean Bar").assertExists()
    }

    @Test
    fun aNeighboursEventNeedIsAppliedToInTheViewerAndTheOrganiserManagesTheirs() {
        // Ana publishes from her own session and Mia publishes hers, so Explore shows one need Mia
        // manages and one she can apply to.
        onAnasPhone { publishEventNeed(ana, "Lake clean-up") }
        publishEventNeed(mia, "Chess night")
        openExplore()
        compose.onNodeWithText("Chess night").performClick()
        compose.onNodeWithText("Manage").performClick()
        compose.onNodeWithText("Manage Applications").assertExists()
        compose.click("Done")
        // Back leaves Mia's need so that Ana's can be opened.
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("Lake clean-up").performClick()
        compose.onNodeWithText("Apply").performClick()
        compose.type("Why would you like to join?", "I have gloves.")
        compose.click("Submit Application")
        // Waits up to 15 s for the submission to be confirmed.
        compose.waitFor("Application submitted.", 15_000)
    }
}
