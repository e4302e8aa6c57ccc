/*
 * Chooses the auth and data repositories, resolves the signed-in session and routes between a
 * loading spinner, the sign-in flow and the signed-in shell. Bumping a version counter re-runs
 * session resolution, and a notice left by the sign-in flow is shown once by the shell that opens
 * next. Once signed in, the shell remembers its repositories, opens live subscriptions whose
 * callbacks write shared state, and derives each screen's lists from that state on every
 * recomposition. It builds the action handlers over the same state, passes all of it to the
 * screens' content, and draws the event sheets and the incoming-call dialog over the scaffold.
 */
package com.drarara.app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.drarara.app.model.AccountType
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthSession
import com.drarara.app.model.AuthStartupRoute
import com.drarara.app.model.AuthStartupRouter
import com.drarara.app.model.BusinessAnalyticsEventType
import com.drarara.app.model.BusinessAnalyticsSource
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.CallActionResult
import com.drarara.app.model.CallRequest
import com.drarara.app.model.CallStatus
import com.drarara.app.model.Club
import com.drarara.app.model.ClubActionResult
import com.drarara.app.model.ClubMembershipPolicy
import com.drarara.app.model.ClubPrimaryAction
import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.DirectConversation
import com.drarara.app.model.DiscoveryLocation
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.EventApplication
import com.drarara.app.model.EventInvite
import com.drarara.app.model.EventTicket
import com.drarara.app.model.FirebaseAuthRepository
import com.drarara.app.model.FirebaseBusinessBookingRepository
import com.drarara.app.model.FirebaseBusinessFollowRepository
import com.drarara.app.model.FirebaseClubRepository
import com.drarara.app.model.FirebaseContentRepository
import com.drarara.app.model.FirebaseEventNeedRepository
import com.drarara.app.model.FirebaseEventV1Repository
import com.drarara.app.model.FirebaseFriendRepository
import com.drarara.app.model.FirebaseGroupRepository
import com.drarara.app.model.FirebaseMediaRepository
import com.drarara.app.model.FirebaseNotificationRepository
import com.drarara.app.model.FirebaseRuntimeConfig
import com.drarara.app.model.FirebaseSavedPostRepository
import com.drarara.app.model.FirebaseUnifiedSearchRepository
import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.InterestAction
import com.drarara.app.model.LocalAuthRepository
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentComment
import com.drarara.app.model.NeedCard
import com.drarara.app.model.PublicPost
import com.drarara.app.model.RecommendationSignal
import com.drarara.app.model.SavedPost
import com.drarara.app.model.SearchIndexEntry
import com.drarara.app.model.UserNotification
import com.drarara.app.model.UserNotificationStatus
import com.drarara.app.model.UserNotificationType
import com.drarara.app.model.UserProfile
import com.drarara.app.model.derivedMessageNotifications
import com.drarara.app.model.isActiveFeedCard
import com.drarara.app.model.isActiveFlash
import com.drarara.app.model.isEventNeed
import com.drarara.app.model.isPersistentContent
import com.drarara.app.model.matchesDiscoveryLocation
import com.drarara.app.model.toBusinessCard
import com.drarara.app.model.toBusinessCardOrNull
import com.drarara.app.model.toBusinessProfilePreviewOrNull
import com.drarara.app.model.toFriendPublicProfileOrNull
import com.drarara.app.model.toLocalMomentOrNull
import com.drarara.app.model.toNeedCardOrNull
import com.drarara.app.model.toSavedPost
import com.drarara.app.platform.AndroidSessionStore
import com.drarara.app.platform.AppTelemetry
import com.drarara.app.ui.auth.AuthFlow
import com.drarara.app.ui.auth.AuthRoute
import com.drarara.app.ui.event.EventApplicationSheet
import com.drarara.app.ui.event.ManageEventApplicationsSheet
import com.drarara.app.ui.explore.isBusinessContent
import com.drarara.app.ui.home.HomeNotificationAction
import com.drarara.app.ui.theme.DraraRaTheme
import com.drarara.app.ui.theme.ThemeMode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The bottom bar, by index: 0 Home, 1 Explore, 2 Messages, 3 City's New, 4 Profile. */
internal val destinations = listOf(
    AppDestination("Home", Icons.Outlined.Home),
    AppDestination("Explore", Icons.Outlined.Explore),
    AppDestination("Messages", Icons.Outlined.ChatBubbleOutline),
    AppDestination("City's New", Icons.Outlined.Storefront),
    AppDestination("Profile", Icons.Outlined.PersonOutline),
)

/** Shown for a destination that has no screen. */
@Composable
internal fun StagePlaceholder(label: String, modifier: Modifier = Modifier) {
    // The box fills only what the caller's modifier gives it; with the default Modifier it wraps
    // the text, so centering shows only when a size is passed in.
    Box(modifier, contentAlignment = Alignment.Center) {
        Text(label, style = MaterialTheme.typography.titleLarge)
    }
}

/**
 * The app: picks the repositories, resolves the session and shows the sign-in flow until a set-up
 * account is signed in, then the five destinations.
 */
@Composable
fun DraraRaApp(themeMode: ThemeMode, onThemeModeChange: (ThemeMode) -> Unit) {
    // Used both to build the repositories and, in the signed-in shell, to open the share and maps
    // intents.
    val context = LocalContext.current
    // Checked once for the life of this composable, so the repository choice below is also made
    // once and a configuration change at run time is not picked up.
    val firebaseConfigured = remember { FirebaseRuntimeConfig.isConfigured(context) }
    // Both repositories are built over the same session store, so either one reads the session
    // persisted on this device.
    val authRepository: AuthRepository = remember {
        val store = AndroidSessionStore(context)
        if (firebaseConfigured) FirebaseAuthRepository(context, store) else LocalAuthRepository(store)
    }
    // Null until the first resolution returns, and null again if a refresh resolves to no session,
    // which drops the user back to the sign-in flow.
    var session by remember { mutableStateOf<AuthSession?>(null) }
    // Starts true, so the very first route is computed as still resolving, before any session is
    // known.
    var resolvingSession by remember { mutableStateOf(true) }
    // Zero marks the first launch; each refresh adds one.
    var authVersion by remember { mutableIntStateOf(0) }
    // A sign-in's notice (e.g. the account kept its type), shown once by the app that opens next.
    val authNotice = remember { mutableStateOf<String?>(null) }
    // Passed to the sign-in flow and the shell; incrementing the counter is what restarts the
    // effect below.
    val refreshAuth: () -> Unit = { authVersion += 1 }
    // Keyed on the counter, so this runs once at startup and again after every refresh, cancelling
    // any run still in progress.
    LaunchedEffect(authVersion) {
        // Only the first run, before any refresh, prepares the signed-out startup; later runs skip
        // straight to resolution.
        if (authVersion == 0) authRepository.prepareSignedOutStartup()
        // Set back to true so a refresh passes through the Loading route again; the refreshing
        // flag below keeps a finished account's shell on screen meanwhile.
        resolvingSession = true
        // The resolved session, which may be null, replaces the current one in the callback, and
        // only then is the loading state cleared.
        authRepository.resolveCurrentSession { resolved ->
            session = resolved
            resolvingSession = false
        }
    }
    // Recomputed on each recomposition from the resolving flag, whether the repository has an
    // authenticated user, and the current session.
    val route = AuthStartupRouter.routeFor(resolvingSession, authRepository.hasAuthenticatedUser(), session)
    // Copied to a local because a delegated property cannot be smart-cast; the branches below need
    // the non-null session.
    val activeSession = session
    // A refresh (after a save) re-resolves the session of a finished account: its app stays shown.
    val refreshing = route == AuthStartupRoute.Loading && activeSession?.setupCompleted == true
    // Branches in order. On first launch, resolving is true and there is no session, so refreshing
    // is false and the spinner shows. On a refresh of a finished account, the route is Loading but
    // refreshing is true, so the second branch keeps the shell.
    when {
        // Reached only for a Loading route with no finished session behind it.
        route == AuthStartupRoute.Loading && !refreshing -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        (route == AuthStartupRoute.LocalHome || route == AuthStartupRoute.BusinessHome || refreshing) && activeSession != null ->
            key(activeSession.accountId) {
                // The key above is the account id, so switching accounts disposes the shell's
                // remembered state and subscriptions and builds fresh ones, while a refresh of the
                // same account keeps them.
                SignedInApp(activeSession, authRepository, firebaseConfigured, themeMode, onThemeModeChange, refreshAuth, authNotice)
            }
        else -> {
            // Maps only the two setup routes. Anything else reaching this branch, such as a home
            // route whose session is null, starts at Welcome.
            val startRoute = when (route) {
                AuthStartupRoute.LocalSetup -> AuthRoute.LocalSetup
                AuthStartupRoute.BusinessSetup -> AuthRoute.BusinessSetup
                else -> AuthRoute.Welcome
            }
            // The sign-in screens use the light look whatever the chosen theme.
            DraraRaTheme(ThemeMode.Light) {
                // The flow calls refreshAuth after it signs in, so the effect above resolves the
                // new session. Its notice callback fills authNotice, which the shell consumes when
                // it first composes.
                AuthFlow(authRepository, startRoute, refreshAuth, { authNotice.value = it })
            }
        }
    }
}

/**
 * The signed-in shell. It owns every piece of session state the screens share, keeps it current
 * through repository subscriptions, and routes user actions back into the repositories and the
 * navigation state.
 */
@Composable
private fun SignedInApp(
    session: AuthSession,
    authRepository: AuthRepository,
    firebaseConfigured: Boolean,
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    refreshAuth: () -> Unit,
    authNotice: MutableState<String?>,
) {
    // Kept for the media repository, the share and maps intents, and the content bundle.
    val context = LocalContext.current
    // Used to leave the user out of friend and people lists, to decide ownership of events and
    // posts, and as the owner id of saved posts and comments.
    val activeUserId = session.accountId
    val isBusinessAccount = session.accountType == AccountType.Business
    // Returns null without Firebase configuration, so each repository made through it is nullable;
    // every use below either skips the action with ?. or shows a message.
    fun <T> whenConfigured(make: () -> T): T? = if (firebaseConfigured) make() else null
    // Remembered without keys, so each repository is built once per shell; because the shell is
    // keyed by account id, a new account gets new instances.
    val contentRepository = remember { whenConfigured { FirebaseContentRepository() } }
    val friendRepository = remember { whenConfigured { FirebaseFriendRepository() } }
    val clubRepository = remember { whenConfigured { FirebaseClubRepository() } }
    val eventNeedRepository = remember { whenConfigured { FirebaseEventNeedRepository() } }
    val notificationRepository = remember { whenConfigured { FirebaseNotificationRepository() } }
    val savedPostRepository = remember { whenConfigured { FirebaseSavedPostRepository() } }
    // Unlike the six nullable repositories above, these six are built whether or not Firebase is
    // configured, and their subscriptions below run without a null check.
    val mediaUploadRepository = remember { FirebaseMediaRepository(context) }
    val eventV1Repository = remember { FirebaseEventV1Repository() }
    val businessBookingRepository = remember { FirebaseBusinessBookingRepository() }
    val groupRepository = remember { FirebaseGroupRepository() }
    val unifiedSearchRepository = remember { FirebaseUnifiedSearchRepository() }
    val businessFollowRepository = remember { FirebaseBusinessFollowRepository() }

    // A business account has no local profile: the shell's user is drawn from the business.
    val businessProfileForShell = remember(session) { if (isBusinessAccount) authRepository.loadActiveBusinessProfile() else null }
    // Remembered without keys and handed to the screens as mutable state. The initial value is the
    // local profile, or, when there is none, a profile built from the business, which is empty
    // when that too is null.
    val userProfile = remember {
        mutableStateOf(authRepository.loadActiveLocalProfile() ?: shellProfileFor(activeUserId, businessProfileForShell))
    }
    // A saved business profile (reloaded by the refresh) redraws the shell's user; its session-only
    // approximate location stays.
    LaunchedEffect(businessProfileForShell) {
        // Read before the replacement so the three approximate-location fields can be carried
        // over.
        val kept = userProfile.value
        // Does nothing for a local account. For a business, a renamed business after a refresh
        // yields a shell with the new name while the last known latitude, longitude and update
        // time stay as they were.
        if (isBusinessAccount) userProfile.value = shellProfileFor(activeUserId, businessProfileForShell).copy(
            lastKnownApproxLatitude = kept.lastKnownApproxLatitude, lastKnownApproxLongitude = kept.lastKnownApproxLongitude,
            lastKnownLocationUpdatedAt = kept.lastKnownLocationUpdatedAt,
        )
    }
    // Remembered so queued snackbars survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Tied to the shell's composition, so any snackbar still pending is cancelled when the shell
    // leaves the screen.
    val scope = rememberCoroutineScope()
    // Lets plain callbacks, which cannot suspend, show a snackbar by launching a coroutine in the
    // shell's scope.
    val showMessage: (String) -> Unit = { message -> scope.launch { showSnackbarMessage(snackbarHostState, message) } }
    // Runs once when the shell first composes. The notice is cleared before it is shown, so a
    // later shell, such as one opened after an account switch, does not show it again.
    LaunchedEffect(Unit) { authNotice.value?.let { authNotice.value = null; showMessage(it) } }

    // Non-null hides the bottom bar and is logged as the create-post screen.
    val activeCreateFlow = remember { mutableStateOf<String?>(null) }
    // Names the overlay open over the destination: values set here are "chats:" plus a club name,
    // "events", "clubs" and "chats_groups"; null shows the selected destination.
    val activeHub = remember { mutableStateOf<String?>(null) }
    // An index into destinations; 4 is the profile or business dashboard tab.
    val selectedDestination = remember { mutableIntStateOf(0) }
    val createForClubId = remember { mutableStateOf<String?>(null) }
    val clubCreationType = remember { mutableStateOf("Basic Need") }
    // Set by event notifications and cleared by any bottom-bar tap.
    val requestedEventId = remember { mutableStateOf<String?>(null) }
    val exploreSearchRequest = remember { mutableIntStateOf(0) }
    val selectedClubContentId = remember { mutableStateOf<String?>(null) }
    val requestedClubSectionName = remember { mutableStateOf("Discover") }
    // The profile handlers below set at most one of these two viewed profiles; when both are null,
    // the profile tab shows the user's own profile.
    val selectedViewedProfile = remember { mutableStateOf<FriendPublicProfile?>(null) }
    val selectedViewedBusinessProfile = remember { mutableStateOf<BusinessProfile?>(null) }
    // Set by a direct-message notification or an answered call to open that person's chat in
    // Messages.
    val requestedDirectConversationUid = remember { mutableStateOf<String?>(null) }
    val answeredCall = remember { mutableStateOf<CallRequest?>(null) }
    val requestedBusinessCustomerConversationId = remember { mutableStateOf<String?>(null) }
    val requestedBusinessCustomerConversationTitle = remember { mutableStateOf("") }
    val requestedBusinessCustomerConversationSubtitle = remember { mutableStateOf("") }
    val requestedBusinessCustomerConversationAvatar = remember { mutableStateOf("") }
    // Non-null opens the applications sheet drawn after the scaffold.
    val eventToManage = remember { mutableStateOf<NeedCard?>(null) }
    // Non-null opens the application sheet drawn after the scaffold.
    var eventToApply by remember { mutableStateOf<NeedCard?>(null) }
    // Only the first of the observed incoming calls; it drives the ringing dialog at the end.
    var incomingCall by remember { mutableStateOf<CallRequest?>(null) }

    // These snapshot lists are replaced wholesale by the subscriptions below, so screens observing
    // them recompose on each update.
    val clubs = remember { mutableStateListOf<Club>() }
    val joinedClubIds = remember { mutableStateListOf<String>() }
    val pendingClubRequestIds = remember { mutableStateListOf<String>() }
    // Session-only; it stops a second response to the same need and is lost when the shell is
    // rebuilt.
    val requestedNeedCardIds = remember { mutableStateListOf<String>() }
    val interestedBusinessCardIds = remember { mutableStateListOf<String>() }
    val localMoments = remember { mutableStateListOf<LocalMoment>() }
    val needCards = remember { mutableStateListOf<NeedCard>() }
    val businessCards = remember { mutableStateListOf<BusinessCard>() }
    val localMomentComments = remember { mutableStateListOf<LocalMomentComment>() }
    // Session-only filter applied to visible moments, whether or not the hide reached the
    // repository.
    val hiddenMomentIds = remember { mutableStateListOf<String>() }
    // The session's likes by source post id (a moment's, a card's), shared by Home and Explore's viewer.
    val likedPostIds = remember { mutableStateListOf<String>() }
    // Filled once from the repository's recent signals, then appended to as new signals are
    // recorded.
    val recommendationSignals = remember { mutableStateListOf<RecommendationSignal>() }
    // Only grows: each observation adds its ids to those already seen.
    val viewedFlashIds = remember { mutableStateOf(setOf<String>()) }
    // The city's public posts; the same list also feeds local places and the check on which
    // content records analytics.
    var persistedPublicPosts by remember { mutableStateOf(listOf<PublicPost>()) }
    var notifications by remember { mutableStateOf(listOf<UserNotification>()) }
    // The user's friend, business and club chats, as the Messages tab observes them: their unread
    // messages from others join the bell's feed.
    var directConversations by remember { mutableStateOf(listOf<DirectConversation>()) }
    var businessConversations by remember { mutableStateOf(listOf<DirectConversation>()) }
    var clubConversations by remember { mutableStateOf(listOf<DirectConversation>()) }
    val discoverableEvents = remember { mutableStateOf(listOf<LocalEvent>()) }
    val hostedEvents = remember { mutableStateOf(listOf<LocalEvent>()) }
    val eventTickets = remember { mutableStateOf(listOf<EventTicket>()) }
    val eventInvites = remember { mutableStateOf(listOf<EventInvite>()) }
    val clubPublicPosts = remember { mutableStateOf(listOf<PublicPost>()) }
    // Changing this set restarts the friends-posts subscription.
    val realAcceptedFriendIds = remember { mutableStateOf(setOf<String>()) }
    val pendingFriendIds = remember { mutableStateOf(setOf<String>()) }
    // Null until incoming requests are first observed. A null set makes the contains check below
    // yield null, so no friend request is marked acted before the pending requests are known.
    val pendingIncomingRequestIds = remember { mutableStateOf<Set<String>?>(null) }
    // Changing this set restarts the per-business story subscriptions.
    val followedBusinessIds = remember { mutableStateOf(setOf<String>()) }
    // Each observation replaces only its own business's entry.
    val businessStoryPublicPosts = remember { mutableStateOf(mapOf<String, List<PublicPost>>()) }
    val savedPosts = remember { mutableStateOf(listOf<SavedPost>()) }
    val viewedProfilePublicEvents = remember { mutableStateOf(listOf<LocalEvent>()) }
    val ownEventApplications = remember { mutableStateOf(listOf<EventApplication>()) }

    // Business cards are the businesses' offers followed by the local places people posted; a
    // business post's public copy shares its id and is shown once.
    var businessOffers by remember { mutableStateOf(listOf<BusinessCard>()) }
    // Rebuilt from every public-posts update: the posts that convert to a business card.
    var localPlaces by remember { mutableStateOf(listOf<BusinessCard>()) }
    // distinctBy keeps the first card for each id. Offers come first, so when an offer and a local
    // place share the id "x", the offer is shown.
    val showBusinessCards = { businessCards.replaceWith((businessOffers + localPlaces).distinctBy { it.id }) }
    // The user's own posts stay in the feed whatever their visibility, and the accepted friends'
    // "friends" posts join it; a post shows once.
    var ownPosts by remember { mutableStateOf(listOf<PublicPost>()) }
    // Set by the friends-posts subscription, which re-subscribes whenever the accepted friend set
    // changes.
    var friendsPosts by remember { mutableStateOf(listOf<PublicPost>()) }
    // Own posts are merged first, so when the same post id arrives from two sources the user's own
    // copy wins. The result is sorted newest first and split into moments and need cards; a post
    // that converts to neither is dropped.
    val showPosts = {
        val posts = (ownPosts + persistedPublicPosts + friendsPosts).distinctBy { it.postId }.sortedByDescending { it.createdAtMillis }
        localMoments.replaceWith(posts.mapNotNull { it.toLocalMomentOrNull() })
        needCards.replaceWith(posts.mapNotNull { it.toNeedCardOrNull() })
    }
    // A change of city restarts the city-scoped subscriptions below.
    val city = userProfile.value.currentCity
    // What the block returns is what Compose disposes when the repository or city changes or the
    // shell leaves. Without a content repository, the list is empty.
    DisposableEffect(contentRepository, city) {
        ContentSubscriptionListDisposable(
            listOfNotNull(
                contentRepository?.observePublicPosts(city, { posts ->
                    persistedPublicPosts = posts
                    // The public posts feed both the moment and need lists and, below, the local
                    // places.
                    showPosts()
                    localPlaces = posts.mapNotNull { it.toBusinessCardOrNull() }
                    // Called after every update, so the business cards always combine the latest
                    // offers and places.
                    showBusinessCards()
                }, showMessage),
                contentRepository?.observeOwnPublicPosts({ ownPosts = it; showPosts() }, showMessage),
                contentRepository?.observeBusinessPosts(city, { posts ->
                    businessOffers = posts.map { it.toBusinessCard() }
                    // Offers and places arrive from separate streams, so each one rebuilds the
                    // combined list on its own.
                    showBusinessCards()
                }, showMessage),
            )
        )
    }
    // Keyed on the accepted-friend set, so a new or removed friend re-subscribes with the new ids.
    DisposableEffect(contentRepository, realAcceptedFriendIds.value) {
        SingleContentSubscriptionDisposable(
            contentRepository?.observeFriendsPosts(realAcceptedFriendIds.value, { friendsPosts = it; showPosts() }, showMessage)
        )
    }
    DisposableEffect(contentRepository) {
        // Adds to the ids already seen rather than replacing them.
        SingleContentSubscriptionDisposable(contentRepository?.observeFlashViews({ viewedFlashIds.value = viewedFlashIds.value + it }))
    }
    DisposableEffect(savedPostRepository) {
        // Saved ids decide whether a save toggles on or off, and they mark moments as saved.
        SingleContentSubscriptionDisposable(savedPostRepository?.observeSavedPosts({ savedPosts.value = it }, showMessage))
    }
    DisposableEffect(eventNeedRepository) {
        // Only the user's own event applications.
        SingleContentSubscriptionDisposable(eventNeedRepository?.observeOwnApplications({ ownEventApplications.value = it }))
    }
    // Subscribes only while a club's content is selected; with none, the subscription ends and the
    // last club's posts stay in clubPublicPosts.
    DisposableEffect(contentRepository, selectedClubContentId.value) {
        SingleContentSubscriptionDisposable(
            selectedClubContentId.value?.let { clubId -> contentRepository?.observeClubPosts(clubId, { clubPublicPosts.value = it }, showMessage) }
        )
    }
    // Opens one story subscription per followed business, all renewed when the followed set
    // changes.
    DisposableEffect(contentRepository, followedBusinessIds.value) {
        ContentSubscriptionListDisposable(
            followedBusinessIds.value.mapNotNull { businessId ->
                contentRepository?.observeBusinessFlashStories(businessId, { stories ->
                    businessStoryPublicPosts.value = businessStoryPublicPosts.value + (businessId to stories)
                })
            }
        )
    }
    // The six friend-side streams are grouped so they are disposed together when the repository
    // changes.
    DisposableEffect(friendRepository) {
        FriendSubscriptionsDisposable(
            incomingSubscription = friendRepository?.observeIncomingVoiceCalls({ calls -> incomingCall = calls.firstOrNull() }),
            friendsSubscription = friendRepository?.observeFriends({ friendships ->
                realAcceptedFriendIds.value = friendships.flatMap { it.memberUids }.filter { it != activeUserId }.toSet()
            }),
            outgoingSubscription = friendRepository?.observeOutgoingRequests({ requests ->
                pendingFriendIds.value = requests.map { it.toUid }.toSet()
            }),
            directSubscription = friendRepository?.observeDirectConversations({ directConversations = it }),
            businessSubscription = friendRepository?.observeBusinessCustomerConversations({ businessConversations = it }),
            clubSubscription = friendRepository?.observeClubConversations({ clubConversations = it }),
        )
    }
    // Incoming request ids feed the notification feed's check on whether a friend request is still
    // open.
    DisposableEffect(friendRepository) {
        SingleFriendSubscriptionDisposable(friendRepository?.observeIncomingRequests({ requests -> pendingIncomingRequestIds.value = requests.map { it.requestId }.toSet() }))
    }
    DisposableEffect(clubRepository) {
        // Each update replaces the whole club list.
        SingleFriendSubscriptionDisposable(clubRepository?.observeClubs({ clubs.replaceWith(it) }, showMessage))
    }
    // Joined and pending club ids come from the same membership update, so the club action policy
    // sees both change together.
    DisposableEffect(clubRepository) {
        SingleFriendSubscriptionDisposable(
            clubRepository?.observeOwnMemberships({ membership ->
                joinedClubIds.replaceWith(membership.activeClubIds.toList())
                pendingClubRequestIds.replaceWith(membership.pendingClubIds.toList())
            })
        )
    }
    // Stored notifications only; message entries are merged into the feed later.
    DisposableEffect(notificationRepository) {
        SingleFriendSubscriptionDisposable(notificationRepository?.observeNotifications({ notifications = it }))
    }
    // Built whether or not Firebase is configured. A city change restarts all five subscriptions,
    // including those that do not take the city.
    DisposableEffect(eventV1Repository, businessFollowRepository, city) {
        FriendSubscriptionListDisposable(
            listOf(
                eventV1Repository.observeDiscoverableEvents(city, { discoverableEvents.value = it }),
                eventV1Repository.observeHostedEvents({ hostedEvents.value = it }),
                eventV1Repository.observeMyTickets({ eventTickets.value = it }),
                eventV1Repository.observeIncomingInvites({ eventInvites.value = it }),
                businessFollowRepository.observeFollowedBusinessIds({ followedBusinessIds.value = it }),
            )
        )
    }
    // Keyed on the viewed user's uid, so opening a different profile re-subscribes to that host's
    // public events.
    DisposableEffect(eventV1Repository, selectedViewedProfile.value?.uid) {
        val hostUid = selectedViewedProfile.value?.uid
        // With no profile viewed, the list is cleared and nothing is subscribed; a newly viewed
        // profile shows the previous host's events until its own arrive.
        if (hostUid == null) viewedProfilePublicEvents.value = emptyList()
        FriendSubscriptionListDisposable(
            listOfNotNull(hostUid?.let { eventV1Repository.observePublicHostedEvents(it, { events -> viewedProfilePublicEvents.value = events }) })
        )
    }
    // Loaded once per content repository; without Firebase the signals start empty and grow only
    // from this session.
    LaunchedEffect(contentRepository) {
        contentRepository?.loadRecentRecommendationSignals({ recommendationSignals.replaceWith(it) })
    }

    // What each screen lists: the user's discovery area, hidden posts and expired flashes left out.
    val profile = userProfile.value
    // Plain copies, so the filters below and the screens work on a fixed list.
    val allNeedCards = needCards.toList()
    val allBusinessCards = businessCards.toList()
    // The session's likes and comments are not stored, so they are applied to the moments as rebuilt.
    val sessionLocalMoments = localMoments.map { moment ->
        val liked = moment.id in likedPostIds
        moment.copy(
            isLikedByCurrentUser = liked,
            likeCount = moment.likeCount + if (liked) 1 else 0,
            replyCount = moment.replyCount + localMomentComments.count { it.momentId == moment.id },
        )
    }
    // Persistent moments are taken before the hidden and flash filters, so hidden posts are still
    // among them.
    val persistentLocalMoments = sessionLocalMoments.filter { it.isPersistentContent() }
    // A set, so the per-moment lookup below is a hash check.
    val savedPostIds = savedPosts.value.map { it.postId }.toSet()
    // A moment shows if it is not hidden and is either persistent content or a flash that is still
    // active; its saved flag comes from the saved posts.
    val visibleLocalMoments = sessionLocalMoments.filter { it.id !in hiddenMomentIds && (it.isPersistentContent() || it.isActiveFlash()) }
        .map { it.copy(isSavedByCurrentUser = it.id in savedPostIds) }
    // Moments, like business cards below, are matched with their coordinates; need cards and clubs
    // are matched only by city and neighborhood.
    val radiusLocalMoments = visibleLocalMoments.filter { profile.matchesDiscoveryLocation(DiscoveryLocation(it.city, it.neighborhood.orEmpty(), it.latitude, it.longitude)) }
    val radiusNeedCards = allNeedCards.filter { profile.matchesDiscoveryLocation(DiscoveryLocation(it.city, it.neighborhood)) }
    val radiusBusinessCards = allBusinessCards.filter { profile.matchesDiscoveryLocation(DiscoveryLocation(it.city, it.neighborhood, it.latitude, it.longitude)) }
    val radiusClubs = clubs.filter { profile.matchesDiscoveryLocation(DiscoveryLocation(it.city, it.neighborhood)) }
    // Drawn from the auth repository's profiles, with the user left out.
    val radiusPeople = authRepository.allLocalUserProfiles().filter {
        it.userId != activeUserId && profile.matchesDiscoveryLocation(DiscoveryLocation(it.currentCity, it.neighborhood, it.lastKnownApproxLatitude, it.lastKnownApproxLongitude))
    }
    // Of the need cards in the area, only the active feed cards go to the for-you list.
    val forYouNeedCards = radiusNeedCards.filter { it.isActiveFeedCard() }

    // Each profile handler clears the other viewed profile, closes any hub and selects tab 4, so
    // the tab shows exactly one profile.
    val openOwnProfile: () -> Unit = {
        selectedViewedProfile.value = null
        selectedViewedBusinessProfile.value = null
        activeHub.value = null
        selectedDestination.intValue = 4
    }
    // Opens another person's profile on tab 4 in place of any viewed business.
    val openUserProfile: (FriendPublicProfile) -> Unit = { person ->
        selectedViewedBusinessProfile.value = null
        selectedViewedProfile.value = person
        activeHub.value = null
        selectedDestination.intValue = 4
    }
    // An entry that is not a business is tried as a person; if it is neither, only a message shows
    // and navigation stays put.
    val openBusinessProfile: (SearchIndexEntry) -> Unit = { entry ->
        val business = entry.toBusinessProfilePreviewOrNull()
        if (business == null) {
            entry.toFriendPublicProfileOrNull()?.let(openUserProfile) ?: showMessage("This profile is unavailable.")
        } else {
            // An entry of the search index comes from a search; a local one, from a post in Explore.
            val fromSearch = entry.sourceCollection != "local"
            recordBusinessEvent(
                contentRepository, profile, business.ownerAccountId,
                if (fromSearch) BusinessAnalyticsEventType.SearchProfileOpen else BusinessAnalyticsEventType.ProfileView,
                if (fromSearch) BusinessAnalyticsSource.Search else BusinessAnalyticsSource.Explore,
            )
            // Logged only when a business profile actually opens.
            AppTelemetry.businessOpened()
            selectedViewedProfile.value = null
            selectedViewedBusinessProfile.value = business
            activeHub.value = null
            selectedDestination.intValue = 4
        }
    }
    // The membership policy decides from the joined and pending ids. A pending request only shows
    // a message; a join or request goes to the repository.
    val handleClubAction: (Club) -> Unit = { club ->
        when (ClubMembershipPolicy.primaryAction(club, activeUserId, joinedClubIds.toSet(), pendingClubRequestIds.toSet())) {
            // A member opens the club's chat hub, named after the club.
            ClubPrimaryAction.OpenChat -> activeHub.value = "chats:${club.name}"
            ClubPrimaryAction.Requested -> showMessage("Your request to join ${club.name} is pending.")
            ClubPrimaryAction.Join, ClubPrimaryAction.Request -> {
                val repository = clubRepository
                if (repository == null) {
                    showMessage("Clubs need Firebase sign-in.")
                } else {
                    // Private clubs get a request and public clubs a join, both through the same
                    // callback.
                    val join = if (club.isPrivate) repository::requestPrivateClub else repository::joinPublicClub
                    join(club) { result ->
                        when (result) {
                            // The success message follows the same privacy choice as the call.
                            ClubActionResult.Success -> showMessage(if (club.isPrivate) "Request sent to ${club.name}." else "Joined ${club.name}.")
                            is ClubActionResult.Error -> showMessage(result.message)
                        }
                    }
                }
            }
        }
    }
    // Only a business's content counts in its Stats: a local person's place records nothing.
    fun recordContentEvent(ownerUid: String, contentId: String, eventType: BusinessAnalyticsEventType, source: BusinessAnalyticsSource = BusinessAnalyticsSource.Unknown) {
        // Skipped only when the id matches a persisted post whose ownerType is "local". Any other
        // id records, including content not in persistedPublicPosts.
        if (persistedPublicPosts.none { it.postId == contentId && it.ownerType == "local" }) recordBusinessEvent(contentRepository, profile, ownerUid, eventType, source, contentId)
    }
    // Toggles by post id: a saved post is removed, otherwise it is saved. Only saving may record
    // an analytics event, when businessSaveEvent returns one for the post type.
    val toggleSaved: (SavedPost) -> Unit = { post ->
        val repository = savedPostRepository
        when {
            repository == null -> showMessage("Saved posts need Firebase sign-in.")
            savedPosts.value.any { it.postId == post.postId } -> repository.remove(post.postId) { reportResult(it, "Removed from Saved Posts.", showMessage) }
            else -> {
                businessSaveEvent(post.postType)?.let { recordContentEvent(post.ownerUid, post.postId, it) }
                repository.save(post) { reportResult(it, "Saved to your profile.", showMessage) }
            }
        }
    }
    // The local list updates at once; the repository records only when configured, while telemetry
    // always records.
    val recordRecommendationSignal: (RecommendationSignal) -> Unit = { signal ->
        recommendationSignals.add(signal)
        contentRepository?.recordRecommendationSignal(signal)
        AppTelemetry.recommendationSignal(signal)
    }
    // Order matters. The user's own event need opens management, another's event need opens the
    // application sheet, and only plain needs reach the duplicate check.
    val handleCardAction: (NeedCard) -> Unit = { card ->
        when {
            card.creatorId == activeUserId && card.isEventNeed() -> eventToManage.value = card
            card.isEventNeed() -> eventToApply = card
            card.id in requestedNeedCardIds -> showMessage("You already responded to this need.")
            else -> {
                // Marked before the repository call, which is skipped without Firebase; the
                // confirmation shows either way.
                requestedNeedCardIds.add(card.id)
                contentRepository?.recordInterestSignal(card.id, "need", card.tags, InterestAction.Open)
                showMessage("Response sent for ${card.title}.")
            }
        }
    }
    // The id is added only once, but the signal and message repeat on every tap.
    val handleBusinessAction: (BusinessCard) -> Unit = { card ->
        if (card.id !in interestedBusinessCardIds) interestedBusinessCardIds.add(card.id)
        contentRepository?.recordInterestSignal(card.id, "business", card.tags, InterestAction.Open)
        showMessage("Marked interested in ${card.businessName}.")
    }
    // remove returns true when the id was present, so one tap unlikes and the next likes. The Like
    // signal is recorded in both directions.
    val handleMomentLike: (LocalMoment) -> Unit = { moment ->
        contentRepository?.recordInterestSignal(moment.id, "moment", emptyList(), InterestAction.Like)
        if (!likedPostIds.remove(moment.id)) likedPostIds.add(moment.id)
    }
    // Returns false for blank text so the caller can keep its input; otherwise it adds a
    // session-only comment that is never sent to a repository.
    val handleMomentCommentSubmit: (LocalMoment, String) -> Boolean = { moment, text ->
        if (text.isBlank()) {
            false
        } else {
            localMomentComments.add(
                LocalMomentComment(
                    id = "comment-${System.currentTimeMillis()}",
                    momentId = moment.id,
                    authorId = activeUserId,
                    authorName = userProfile.value.fullName,
                    authorUsername = userProfile.value.username,
                    authorAvatar = userProfile.value.avatarValue,
                    text = text.trim(),
                    createdAtLabel = "Just now",
                    createdOrder = System.currentTimeMillis(),
                )
            )
            // A comment's id and order both come from the current time, and its author fields are
            // read from the profile at submit time.
            true
        }
    }
    // Only a successful delete removes the moment locally and calls onDeleted; either way the
    // result is reported. Without a content repository the call chain yields null and the fallback
    // message shows.
    val handleMomentDelete: (LocalMoment, () -> Unit) -> Unit = { moment, onDeleted ->
        contentRepository?.deleteOwnedPost(moment) { result ->
            if (result is ContentActionResult.Success) {
                localMoments.removeAll { it.id == moment.id }
                onDeleted()
            }
            reportResult(result, "Post deleted.", showMessage)
        } ?: showMessage("Post deleting is unavailable for this build.")
    }
    // Hiding is persisted only for the user's own post with a configured repository, but the
    // moment is always hidden locally for this session.
    val handleMomentHide: (LocalMoment) -> Unit = { moment ->
        if (moment.authorId == activeUserId && contentRepository != null) {
            contentRepository.hideOwnedPost(moment) { reportResult(it, "Post hidden.", showMessage) }
        }
        if (moment.id !in hiddenMomentIds) hiddenMomentIds.add(moment.id)
    }
    // Friend-request answers, read marks and opening a notification are handled here; opening also
    // routes to the matching screen.
    val handleNotificationAction: (UserNotification, HomeNotificationAction) -> Unit = { notification, action ->
        // Only friend requests are accepted or declined here; their source is the request, and they
        // are marked acted on only once answered.
        val markActed: (FriendActionResult) -> Unit = { result ->
            if (result is FriendActionResult.Error) showMessage(result.message) else notificationRepository?.markActed(notification)
        }
        when (action) {
            // For a friend request, the source id is the request id passed to the repository.
            HomeNotificationAction.Accept -> friendRepository?.acceptFriendRequest(notification.sourceId, markActed)
            HomeNotificationAction.Decline -> friendRepository?.rejectFriendRequest(notification.sourceId, markActed)
            // A message entry is derived from its conversation, so reading it reads the conversation.
            HomeNotificationAction.MarkRead -> if (notification.derived) friendRepository?.markConversationRead(notification.conversationId) else notificationRepository?.markRead(notification)
            // The notification is marked read first, then routed by type.
            HomeNotificationAction.Open, HomeNotificationAction.View -> {
                notificationRepository?.markRead(notification)
                when (notification.type) {
                    UserNotificationType.DirectMessage, UserNotificationType.BusinessCustomerMessage, UserNotificationType.BusinessReply -> {
                        // A friend's chat opens by the friend; a business chat by its conversation.
                        if (notification.type == UserNotificationType.DirectMessage) {
                            // A blank uid becomes null, so no chat is requested for it.
                            requestedDirectConversationUid.value = notification.actorUid.takeIf(String::isNotBlank)
                        } else {
                            requestedBusinessCustomerConversationId.value = notification.conversationId.takeIf(String::isNotBlank)
                            requestedBusinessCustomerConversationTitle.value = notification.actorName
                        }
                        activeHub.value = null
                        selectedDestination.intValue = 2
                    }
                    // Event notifications open the events hub at that event; the selected
                    // destination stays the same.
                    UserNotificationType.EventTicket, UserNotificationType.EventInvite, UserNotificationType.EventUpdate, UserNotificationType.EventCancelled -> {
                        requestedEventId.value = notification.sourceId
                        activeHub.value = "events"
                    }
                    UserNotificationType.ClubInvite, UserNotificationType.ClubUpdate, UserNotificationType.ClubMessage -> activeHub.value = "clubs"
                    UserNotificationType.GroupInvite, UserNotificationType.PrivateGroupInvite, UserNotificationType.GroupMessage -> activeHub.value = "chats_groups"
                    else -> friendRepository?.getPublicProfile(notification.actorUid, { person -> person?.let(openUserProfile) })
                }
            }
        }
    }

    // A friend request answered in Messages or on a profile no longer offers Accept and Decline.
    val notificationFeed = notifications.map { notification ->
        if (notification.type == UserNotificationType.FriendRequest && pendingIncomingRequestIds.value?.contains(notification.sourceId) == false) notification.copy(status = UserNotificationStatus.Acted) else notification
    } + derivedMessageNotifications(directConversations + businessConversations + clubConversations, activeUserId)
    // Everything the screens need is bundled here and invoked below as the scaffold's body. The
    // liked ids go in as a set copy while handleExploreLike changes the live list, and the unread
    // count is taken from the merged feed.
    val content = DraraRaAppContent(
        mediaUploadRepository = mediaUploadRepository,
        activeCreateFlow = activeCreateFlow,
        contentRepository = contentRepository,
        showMessage = showMessage,
        userProfile = userProfile,
        activeHub = activeHub,
        selectedDestination = selectedDestination,
        clubs = clubs,
        activeUserId = activeUserId,
        eventNeedRepository = eventNeedRepository,
        createForClubId = createForClubId,
        clubCreationType = clubCreationType,
        businessProfileForShell = businessProfileForShell,
        eventV1Repository = eventV1Repository,
        friendRepository = friendRepository,
        requestedEventId = requestedEventId,
        isBusinessAccount = isBusinessAccount,
        businessBookingRepository = businessBookingRepository,
        groupRepository = groupRepository,
        exploreSearchRequest = exploreSearchRequest,
        selectedClubContentId = selectedClubContentId,
        joinedClubIds = joinedClubIds,
        pendingClubRequestIds = pendingClubRequestIds,
        handleClubAction = handleClubAction,
        clubRepository = clubRepository,
        requestedNeedCardIds = requestedNeedCardIds,
        authRepository = authRepository,
        context = context,
        interestedBusinessCardIds = interestedBusinessCardIds,
        forYouNeedCards = forYouNeedCards,
        radiusHomeBusinessCards = radiusBusinessCards,
        visibleLocalMoments = visibleLocalMoments,
        radiusPeople = radiusPeople,
        notificationFeed = notificationFeed,
        notificationUnreadCount = notificationFeed.count { it.isUnread },
        handleNotificationAction = handleNotificationAction,
        notificationRepository = notificationRepository,
        requestedClubSectionName = requestedClubSectionName,
        openOwnProfile = openOwnProfile,
        handleCardAction = handleCardAction,
        handleNeedSave = { card -> toggleSaved(card.toSavedPost(activeUserId)) },
        handleNeedDirections = { card -> openDirections(context, card.title, card.neighborhood, card.city, card.centerLatitude, card.centerLongitude, showMessage) },
        handleBusinessAction = handleBusinessAction,
        handleBusinessSave = { card -> toggleSaved(card.toSavedPost(activeUserId)) },
        handleDirections = { card ->
            recordContentEvent(card.ownerId, card.id, BusinessAnalyticsEventType.DirectionClick)
            AppTelemetry.directionsOpened("business_post")
            openDirections(context, card.businessName, card.neighborhood, card.city, card.latitude, card.longitude, showMessage)
        },
        handleMomentLike = handleMomentLike,
        handleMomentSave = { moment -> toggleSaved(moment.toSavedPost(activeUserId)) },
        localMomentComments = localMomentComments,
        handleMomentCommentSubmit = handleMomentCommentSubmit,
        handleMomentDelete = handleMomentDelete,
        handleMomentHide = handleMomentHide,
        viewedFlashIds = viewedFlashIds,
        radiusLocalMoments = radiusLocalMoments,
        hiddenMomentIds = hiddenMomentIds,
        radiusNeedCards = radiusNeedCards,
        radiusBusinessCards = radiusBusinessCards,
        radiusClubs = radiusClubs,
        unifiedSearchRepository = unifiedSearchRepository,
        selectedViewedProfile = selectedViewedProfile,
        selectedViewedBusinessProfile = selectedViewedBusinessProfile,
        openUserProfile = openUserProfile,
        openBusinessProfile = openBusinessProfile,
        handleExploreDirections = { post: DiscoveryPost ->
            if (post.isBusinessContent) {
                // Only business content records a direction click and telemetry; directions open
                // for every post.
                recordContentEvent(post.ownerUid, post.canonicalPostId, BusinessAnalyticsEventType.DirectionClick, BusinessAnalyticsSource.Explore)
                // The telemetry tag is the post type's name in lower case.
                AppTelemetry.directionsOpened(post.type.name.lowercase())
            }
            openDirections(context, post.title, post.neighborhood, post.city, post.location?.latitude, post.location?.longitude, showMessage)
        },
        handleExploreSave = { post: DiscoveryPost -> toggleSaved(post.toSavedPost(activeUserId)) },
        likedPostIds = likedPostIds.toSet(),
        handleExploreLike = { post: DiscoveryPost -> if (!likedPostIds.remove(post.canonicalPostId)) likedPostIds.add(post.canonicalPostId) },
        recordContentEvent = ::recordContentEvent,
        recommendationSignals = recommendationSignals,
        recordRecommendationSignal = recordRecommendationSignal,
        requestedDirectConversationUid = requestedDirectConversationUid,
        answeredCall = answeredCall,
        requestedBusinessCustomerConversationId = requestedBusinessCustomerConversationId,
        requestedBusinessCustomerConversationTitle = requestedBusinessCustomerConversationTitle,
        requestedBusinessCustomerConversationSubtitle = requestedBusinessCustomerConversationSubtitle,
        requestedBusinessCustomerConversationAvatar = requestedBusinessCustomerConversationAvatar,
        refreshAuth = refreshAuth,
        allNeedCards = allNeedCards,
        allBusinessCards = allBusinessCards,
        persistedPublicPosts = persistedPublicPosts,
        businessFollowRepository = businessFollowRepository,
        themeMode = themeMode,
        onThemeModeChange = onThemeModeChange,
        persistentLocalMoments = persistentLocalMoments,
        savedPostRepository = savedPostRepository,
        localMoments = localMoments,
        needCards = needCards,
        discoverableEvents = discoverableEvents,
        hostedEvents = hostedEvents,
        eventTickets = eventTickets,
        eventInvites = eventInvites,
        clubPublicPosts = clubPublicPosts,
        realAcceptedFriendIds = realAcceptedFriendIds,
        followedBusinessIds = followedBusinessIds,
        businessStoryPublicPosts = businessStoryPublicPosts,
        savedPosts = savedPosts,
        eventToManage = eventToManage,
        pendingFriendIds = pendingFriendIds,
        businessCards = businessCards,
        viewedProfilePublicEvents = viewedProfilePublicEvents,
        ownEventApplications = ownEventApplications,
    )
    // Each screen is logged as it opens: a create flow, a hub by its name, else the destination.
    val screenName = when {
        // A create flow outranks a hub, and a hub outranks the destination.
        activeCreateFlow.value != null -> "create_post"
        // A hub value ending in _create is logged under the same name without that suffix.
        activeHub.value != null -> activeHub.value.orEmpty().removeSuffix("_create")
        else -> listOf("home", "explore", "messages", "citys_new", "profile")[selectedDestination.intValue]
    }
    // Keyed on the name, so a screen is logged only when the name changes.
    LaunchedEffect(screenName) { AppTelemetry.screenViewed(screenName) }
    // The snackbar host here is where every showMessage call appears.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            // A create flow takes the whole screen.
            if (activeCreateFlow.value == null) {
                // Only drawn while no create flow is open.
                NavigationBar {
                    // Builds one item per destination in list order; for a business account, item
                    // 4 is labelled Dashboard.
                    destinations.forEachIndexed { index, destination ->
                        val label = if (index == 4 && isBusinessAccount) "Dashboard" else destination.label
                        // An item shows as selected only while no hub is open. A tap closes the
                        // hub and clears any requested event, and tab 4 goes through
                        // openOwnProfile to drop a viewed profile.
                        NavigationBarItem(
                            selected = selectedDestination.intValue == index && activeHub.value == null,
                            onClick = {
                                activeHub.value = null
                                requestedEventId.value = null
                                if (index == 4) openOwnProfile() else selectedDestination.intValue = index
                            },
                            icon = { Icon(destination.icon, contentDescription = null) },
                            label = { Text(label) },
                        )
                    }
                }
            }
        },
    ) { innerPadding -> content(innerPadding) }

    // Both sheets need the event-need repository, so without Firebase neither is drawn.
    val repository = eventNeedRepository
    // The open event as last loaded, so its approved count and status follow each review.
    val managed = eventToManage.value?.let { open -> allNeedCards.firstOrNull { it.id == open.id } ?: open }
    // The sheet gets the latest loaded copy of the event when one exists, otherwise the copy it
    // was opened with.
    if (repository != null && managed != null) {
        // Both closing the event and dismissing clear the state that keeps this sheet open.
        ManageEventApplicationsSheet(
            event = managed,
            repository = repository,
            onMessage = showMessage,
            onEventClosed = { eventToManage.value = null },
            onDismiss = { eventToManage.value = null },
        )
    }
    // The delegated var is copied to a local so it can be smart-cast to non-null.
    val applying = eventToApply
    // Dismissing clears eventToApply, which removes the sheet.
    if (repository != null && applying != null) {
        EventApplicationSheet(
            event = applying,
            profile = userProfile.value,
            repository = repository,
            onMessage = showMessage,
            onDismiss = { eventToApply = null },
        )
    }
    // A friend's call rings here until it is answered or declined, or its timeoutAt comes;
    // answering opens their chat. Whoever marks an unanswered call Missed leaves the unread mark to
    // the other: the caller's open chat marks it at timeoutAt + 500 ms, so this side marks it only
    // if it still rings 1.5 s past timeoutAt (the caller's mark drops it from incomingCall, ending
    // this wait), or at once if it had expired when it came.
    val ringing = incomingCall
    // Holds the call whose ring time has run out, so the dialog hides even while the observed call
    // is still present.
    var ringEndedCallId by remember { mutableStateOf<String?>(null) }
    // A new call or a changed timeout restarts the wait; when incomingCall is cleared, the key
    // changes and the pending wait is cancelled.
    LaunchedEffect(ringing?.callId, ringing?.timeoutAt) {
        val call = ringing ?: return@LaunchedEffect
        // With 30,000 ms left, the effect waits 30 s, hides the ring, waits 1.5 s more, then marks
        // the call Missed. With −2,000 ms, nothing waits, and it hides and marks at once.
        val remaining = call.timeoutAt - System.currentTimeMillis()
        delay(remaining.coerceAtLeast(0L))
        ringEndedCallId = call.callId
        if (remaining > 0) delay(1_500)
        // The status update's result is ignored.
        friendRepository?.updateVoiceCallStatus(call.callId, CallStatus.Missed) {}
    }
    // The time is read during composition, so a call is also hidden when a recomposition finds its
    // timeoutAt already past.
    if (friendRepository != null && ringing != null && ringing.callId != ringEndedCallId && ringing.timeoutAt > System.currentTimeMillis()) {
        // On success, an answered call opens Messages at the caller's chat and hands the call
        // over; a decline needs nothing more here, and errors are shown.
        val respond: (CallStatus) -> Unit = { status ->
            friendRepository.updateVoiceCallStatus(ringing.callId, status) { result ->
                when (result) {
                    is CallActionResult.Success -> if (status == CallStatus.Accepted) {
                        requestedDirectConversationUid.value = ringing.caller.uid
                        answeredCall.value = result.call
                        activeHub.value = null
                        selectedDestination.intValue = 2
                    }
                    is CallActionResult.Error -> showMessage(result.message)
                }
            }
        }
        // An empty onDismissRequest keeps the dialog open through back presses and outside taps;
        // only the two buttons or the timeout end it.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("${ringing.caller.name} is calling...") },
            text = { Text("Incoming voice call.") },
            confirmButton = { Button(onClick = { respond(CallStatus.Accepted) }) { Text("Answer") } },
            dismissButton = { TextButton(onClick = { respond(CallStatus.Declined) }) { Text("Decline") } },
        )
    }
}

/** The user a business account acts as on the shared screens. */
private fun shellProfileFor(accountId: String, business: BusinessProfile?) = UserProfile(
    userId = accountId,
    fullName = business?.businessName.orEmpty(),
    username = business?.businessHandle.orEmpty(),
    bio = business?.description.orEmpty(),
    avatarType = business?.avatarType ?: "initials",
    avatarValue = business?.avatarValue.orEmpty(),
    currentCity = business?.city.orEmpty(),
    neighborhood = business?.neighborhood.orEmpty(),
    hometown = business?.city.orEmpty(),
    interests = emptyList(),
    citiesKnown = listOfNotNull(business?.city),
    profilePrivacy = "Public",
    allowConnectRequests = business?.allowCustomerMessages ?: false,
    showNeighborhood = true,
    showActivity = true,
    discoveryRadiusMode = business?.discoveryRadiusMode ?: "city",
    discoveryRadiusMeters = business?.discoveryRadiusMeters,
)

/**
 * Empties the list, then refills it in place, so every holder of this same list sees the new
 * contents; an empty items list leaves it empty.
 */
private fun <T> SnapshotStateList<T>.replaceWith(items: List<T>) {
    clear()
    // The order of items is kept as given.
    addAll(items)
}

/**
 * Shows the given success text or the repository's own error message.
 */
private fun reportResult(result: ContentActionResult, success: String, showMessage: (String) -> Unit) {
    when (result) {
        is ContentActionResult.Success -> showMessage(success)
        is ContentActionResult.Error -> showMessage(result.message)
    }
}

/** Opens the maps app at the coordinates, or searches the place's name and area. */
private fun openDirections(
    context: Context,
    name: String,
    neighborhood: String,
    city: String,
    latitude: Double?,
    longitude: Double?,
    showMessage: (String) -> Unit,
) {
    // Without both coordinates, the URI falls back to 0,0 and the maps app searches by the query
    // instead.
    val geo = if (latitude != null && longitude != null) "geo:$latitude,$longitude" else "geo:0,0"
    // Blank parts are dropped, so name "Cafe", a blank neighborhood and city "Lyon" give "Cafe,
    // Lyon", which becomes "geo:0,0?q=Cafe%2C%20Lyon" without coordinates.
    val query = listOf(name, neighborhood, city).filter { it.isNotBlank() }.joinToString(", ")
    try {
        // NEW_TASK lets the intent start from a context that may not be an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$geo?q=${Uri.encode(query)}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
        // Reported as a message instead of letting the exception escape.
        showMessage("No maps app is available on this device.")
    }
}
