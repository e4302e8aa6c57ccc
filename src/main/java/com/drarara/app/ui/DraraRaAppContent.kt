/*
 * Picks the screen for the scaffold's content area from three pieces of shared navigation state,
 * which every screen here both reads and writes: a create-flow string, a hub string and a
 * bottom-destination index. DraraRaAppContent is called like a composable function with the
 * scaffold padding. Its invoke tests the create flow first, then the hub, then the destination, so
 * a higher-priority value covers what lies beneath it and clearing it shows that again. Screens
 * move between each other only by writing these states and the request fields (event id,
 * conversation ids, club section), which the next composition reads. The top-level functions run
 * the search-repair and sign-out repository calls and report each outcome through showMessage.
 */
package com.drarara.app.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.model.BusinessAnalyticsEventType
import com.drarara.app.model.BusinessAnalyticsSource
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.CallRequest
import com.drarara.app.model.Club
import com.drarara.app.model.ClubActionResult
import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.EventApplication
import com.drarara.app.model.EventApplicationStatus
import com.drarara.app.model.EventInvite
import com.drarara.app.model.EventTicket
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
import com.drarara.app.model.FirebaseSavedPostRepository
import com.drarara.app.model.FirebaseUnifiedSearchRepository
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.LocalMomentComment
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.NeedCard
import com.drarara.app.model.PublicPost
import com.drarara.app.model.RecommendationSignal
import com.drarara.app.model.SavedPost
import com.drarara.app.model.SearchIndexEntry
import com.drarara.app.model.SearchRepairResult
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserNotification
import com.drarara.app.model.UserProfile
import com.drarara.app.model.isEventEnded
import com.drarara.app.model.isEventNeed
import com.drarara.app.model.isPersistentContent
import com.drarara.app.model.toBusinessProfilePreviewOrNull
import com.drarara.app.model.toLocalMomentOrNull
import com.drarara.app.model.toLocalSearchIndexEntry
import com.drarara.app.model.toNeedCardOrNull
import com.drarara.app.platform.LocalMomentShareHelper
import com.drarara.app.ui.business.BusinessDashboardScreen
import com.drarara.app.ui.business.BusinessPostComposerScreen
import com.drarara.app.ui.business.CitysNewScreen
import com.drarara.app.ui.clubs.ClubContentScreen
import com.drarara.app.ui.clubs.ClubSection
import com.drarara.app.ui.clubs.ClubsScreen
import com.drarara.app.ui.event.EventV1HubScreen
import com.drarara.app.ui.explore.ExploreCollageScreen
import com.drarara.app.ui.home.HomeNotificationAction
import com.drarara.app.ui.home.HomeScreen
import com.drarara.app.ui.hub.ChatHubScreen
import com.drarara.app.ui.hub.RequestsHubScreen
import com.drarara.app.ui.hub.reportFriendRequestResult
import com.drarara.app.ui.moment.LocalMomentComposerScreen
import com.drarara.app.ui.post.PostNeedScreen
import com.drarara.app.ui.profile.ProfileScreen
import com.drarara.app.ui.theme.ThemeMode

/*
 * Content slot of the app scaffold: picks the screen for the active create flow,
 * the active hub and the selected bottom destination.
 */
internal class DraraRaAppContent(
    val mediaUploadRepository: FirebaseMediaRepository,
    val activeCreateFlow: MutableState<String?>,
    val contentRepository: FirebaseContentRepository?,
    val showMessage: (String) -> Unit,
    val userProfile: MutableState<UserProfile>,
    val activeHub: MutableState<String?>,
    val selectedDestination: MutableIntState,
    val clubs: SnapshotStateList<Club>,
    val activeUserId: String,
    val eventNeedRepository: FirebaseEventNeedRepository?,
    val createForClubId: MutableState<String?>,
    val clubCreationType: MutableState<String>,
    val businessProfileForShell: BusinessProfile?,
    val eventV1Repository: FirebaseEventV1Repository,
    val friendRepository: FirebaseFriendRepository?,
    val requestedEventId: MutableState<String?>,
    val isBusinessAccount: Boolean,
    val businessBookingRepository: FirebaseBusinessBookingRepository,
    val groupRepository: FirebaseGroupRepository,
    val exploreSearchRequest: MutableIntState,
    val selectedClubContentId: MutableState<String?>,
    val joinedClubIds: SnapshotStateList<String>,
    val pendingClubRequestIds: SnapshotStateList<String>,
    val handleClubAction: (Club) -> Unit,
    val clubRepository: FirebaseClubRepository?,
    val requestedNeedCardIds: SnapshotStateList<String>,
    val authRepository: AuthRepository,
    val context: Context,
    val interestedBusinessCardIds: SnapshotStateList<String>,
    val forYouNeedCards: List<NeedCard>,
    val radiusHomeBusinessCards: List<BusinessCard>,
    val visibleLocalMoments: List<LocalMoment>,
    val radiusPeople: List<UserProfile>,
    val notificationFeed: List<UserNotification>,
    val notificationUnreadCount: Int,
    val handleNotificationAction: (UserNotification, HomeNotificationAction) -> Unit,
    val notificationRepository: FirebaseNotificationRepository?,
    val requestedClubSectionName: MutableState<String>,
    val openOwnProfile: () -> Unit,
    val handleCardAction: (NeedCard) -> Unit,
    val handleNeedSave: (NeedCard) -> Unit,
    val handleNeedDirections: (NeedCard) -> Unit,
    val handleBusinessAction: (BusinessCard) -> Unit,
    val handleBusinessSave: (BusinessCard) -> Unit,
    val handleDirections: (BusinessCard) -> Unit,
    val handleMomentLike: (LocalMoment) -> Unit,
    val handleMomentSave: (LocalMoment) -> Unit,
    val localMomentComments: SnapshotStateList<LocalMomentComment>,
    val handleMomentCommentSubmit: (LocalMoment, String) -> Boolean,
    val handleMomentDelete: (LocalMoment, onDeleted: () -> Unit) -> Unit,
    val handleMomentHide: (LocalMoment) -> Unit,
    val viewedFlashIds: MutableState<Set<String>>,
    val radiusLocalMoments: List<LocalMoment>,
    val hiddenMomentIds: SnapshotStateList<String>,
    val radiusNeedCards: List<NeedCard>,
    val radiusBusinessCards: List<BusinessCard>,
    val radiusClubs: List<Club>,
    val unifiedSearchRepository: FirebaseUnifiedSearchRepository,
    val selectedViewedProfile: MutableState<FriendPublicProfile?>,
    val selectedViewedBusinessProfile: MutableState<BusinessProfile?>,
    val openUserProfile: (FriendPublicProfile) -> Unit,
    val openBusinessProfile: (SearchIndexEntry) -> Unit,
    val handleExploreDirections: (DiscoveryPost) -> Unit,
    val handleExploreSave: (DiscoveryPost) -> Unit,
    val likedPostIds: Set<String>,
    val handleExploreLike: (DiscoveryPost) -> Unit,
    val recordContentEvent: (String, String, BusinessAnalyticsEventType, BusinessAnalyticsSource) -> Unit,
    val recommendationSignals: SnapshotStateList<RecommendationSignal>,
    val recordRecommendationSignal: (RecommendationSignal) -> Unit,
    val requestedDirectConversationUid: MutableState<String?>,
    val answeredCall: MutableState<CallRequest?>,
    val requestedBusinessCustomerConversationId: MutableState<String?>,
    val requestedBusinessCustomerConversationTitle: MutableState<String>,
    val requestedBusinessCustomerConversationSubtitle: MutableState<String>,
    val requestedBusinessCustomerConversationAvatar: MutableState<String>,
    val refreshAuth: () -> Unit,
    val allNeedCards: List<NeedCard>,
    val allBusinessCards: List<BusinessCard>,
    val persistedPublicPosts: List<PublicPost>,
    val businessFollowRepository: FirebaseBusinessFollowRepository,
    val themeMode: ThemeMode,
    val onThemeModeChange: (ThemeMode) -> Unit,
    val persistentLocalMoments: List<LocalMoment>,
    val savedPostRepository: FirebaseSavedPostRepository?,
    val localMoments: SnapshotStateList<LocalMoment>,
    val needCards: SnapshotStateList<NeedCard>,
    val discoverableEvents: MutableState<List<LocalEvent>>,
    val hostedEvents: MutableState<List<LocalEvent>>,
    val eventTickets: MutableState<List<EventTicket>>,
    val eventInvites: MutableState<List<EventInvite>>,
    val clubPublicPosts: MutableState<List<PublicPost>>,
    val realAcceptedFriendIds: MutableState<Set<String>>,
    val followedBusinessIds: MutableState<Set<String>>,
    val businessStoryPublicPosts: MutableState<Map<String, List<PublicPost>>>,
    val savedPosts: MutableState<List<SavedPost>>,
    val eventToManage: MutableState<NeedCard?>,
    val pendingFriendIds: MutableState<Set<String>>,
    val businessCards: SnapshotStateList<BusinessCard>,
    val viewedProfilePublicEvents: MutableState<List<LocalEvent>>,
    val ownEventApplications: MutableState<List<EventApplication>>,
) {
    // Being an operator invoke, an instance is called as content(innerPadding) inside the
    // scaffold. Each recomposition re-reads every MutableState and list it touches, so writing any
    // of them from a callback below is enough to switch screens. Nothing is kept between calls
    // except what those state holders carry.
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Every screen gets this one modifier, so each one fills the area left inside the
        // scaffold's bars and none draws under them.
        val screenModifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
        // Branch order sets priority. A create flow covers any hub, and a hub covers the bottom
        // destination. For example, with activeCreateFlow "need" and activeHub "clubs" the need
        // form shows, and clearing the flow brings the clubs hub back. The destination shows only
        // when no create flow and none of the hub strings below match.
        when {
            // Home writes "content:LocalFlash" and "content:FlashStory" here. Publishing is handed
            // to publishMoment along with the same state holders this class navigates with.
            activeCreateFlow.value?.startsWith("content:") == true -> {
                // The text after "content:" is matched against the UserContentType entry names.
                // For "content:FlashStory" the lookup uses "FlashStory". A missing name or one
                // that matches no entry falls back to Post, so an unknown suffix still opens the
                // composer.
                val selectedType = activeCreateFlow.value
                    ?.substringAfter("content:")
                    .orEmpty()
                    .let { requestedType ->
                        UserContentType.entries.firstOrNull { it.name == requestedType }
                    }
                    ?: UserContentType.Post
                // The text after the first colon is the same suffix the type lookup used. A
                // category is therefore picked only if that text also equals a LocalMomentCategory
                // entry name, and any other value starts the composer on LocalUpdate.
                val selectedCategory = activeCreateFlow.value
                    ?.substringAfter(":", "LocalUpdate")
                    .orEmpty()
                    .let { requestedCategory ->
                        LocalMomentCategory.entries.firstOrNull { it.name == requestedCategory }
                    }
                    ?: LocalMomentCategory.LocalUpdate
                // Back (Cancel or the system's) clears only the create flow. The hub and destination
                // that were active before show again.
                LocalMomentComposerScreen(
                    user = userProfile.value,
                    type = selectedType,
                    initialCategory = selectedCategory,
                    initialMediaType = LocalMomentMediaType.None,
                    mediaUploadRepository = mediaUploadRepository,
                    onBack = { activeCreateFlow.value = null },
                    onPublish = { moment, onDone ->
                        publishMoment(
                            contentRepository,
                            showMessage,
                            selectedType,
                            userProfile,
                            localMoments,
                            activeCreateFlow,
                            activeHub,
                            selectedDestination,
                            moment,
                            onDone,
                        )
                    },
                    modifier = screenModifier,
                )
            }
            // The need form serves both a plain need (Home clears createForClubId first) and a
            // club need (the club page sets it). Which case applies depends only on whether the id
            // is found below.
            activeCreateFlow.value == "need" -> {
                // A null createForClubId, or an id no longer in clubs, gives null here, and the
                // form then behaves as a plain need from the user's own location.
                val club = clubs.firstOrNull { it.id == createForClubId.value }
                // Back publishes nothing and returns to the club's page or to the destination the
                // form was opened from.
                BackHandler {
                    // Clearing the flow alone returns to whatever hub or destination was showing
                    // underneath.
                    activeCreateFlow.value = null
                    // selectedClubContentId is not touched on the way into this form, so setting
                    // the hub back to club_content reopens the same club's page.
                    if (club != null) activeHub.value = "club_content"
                }
                // City and neighborhood come from the club when there is one, otherwise from the
                // user's profile. The coordinates always come from the user's approximate
                // location. publishNeedCard gets the create-flow, club and hub states it needs to
                // leave this form after publishing.
                PostNeedScreen(
                    currentUserId = activeUserId,
                    currentUserName = userProfile.value.fullName,
                    currentCity = club?.city ?: userProfile.value.currentCity,
                    currentNeighborhood = club?.neighborhood ?: userProfile.value.neighborhood,
                    currentLatitude = userProfile.value.lastKnownApproxLatitude,
                    currentLongitude = userProfile.value.lastKnownApproxLongitude,
                    clubContext = club,
                    preferredNeedType = clubCreationType.value,
                    onPublish = { card ->
                        publishNeedCard(
                            eventNeedRepository,
                            contentRepository,
                            showMessage,
                            userProfile,
                            needCards,
                            activeCreateFlow,
                            createForClubId,
                            clubCreationType,
                            activeHub,
                            selectedDestination,
                            card,
                        )
                    },
                    modifier = screenModifier,
                )
            }
            // "events_create" shows the same hub as "events" but opens the creation form straight
            // away. Back, like the bottom bar, also clears requestedEventId, so a later visit does
            // not jump to the old event.
            activeHub.value == "events" || activeHub.value == "events_create" -> {
                // Explore, Citys and Profile set requestedEventId before switching the hub here,
                // so initialEventId opens that event. Home's create action sets "events_create"
                // with no event id. The event lists passed in are the current values of the shared
                // states, re-read on each composition.
                EventV1HubScreen(
                    profile = userProfile.value,
                    businessProfile = businessProfileForShell,
                    eventRepository = eventV1Repository,
                    friendRepository = friendRepository,
                    publicEvents = discoverableEvents.value,
                    hostedEvents = hostedEvents.value,
                    joinedEvents = eventTickets.value,
                    invites = eventInvites.value,
                    openCreateImmediately = activeHub.value == "events_create",
                    initialEventId = requestedEventId.value,
                    onBack = {
                        activeHub.value = null
                        requestedEventId.value = null
                    },
                    showMessage = showMessage,
                    modifier = screenModifier,
                )
            }
            // A prefix test, so it covers "chats", "chats_groups" and "chats:<club name>". The
            // last is written by the club pages' chat actions and by onClubChatTapped's caller.
            activeHub.value?.startsWith("chats") == true -> {
                // Groups are the clubs whose id is in the joined list. The next line does the same
                // for pending join requests. Both lists keep the order of clubs.
                val joinedGroups = clubs.filter { it.id in joinedClubIds }
                val pendingGroups = clubs.filter { it.id in pendingClubRequestIds }
                // Only the "chats:" form carries a group name. For "chats:Runners" this yields
                // "Runners", while "chats" and "chats_groups" yield null, and the hub then opens
                // without a group selected.
                val openedGroupName = activeHub.value
                    ?.takeIf { it.startsWith("chats:") }
                    ?.substringAfter("chats:")
                // onOpenDiscover leaves the hub, switches to destination 1 (Explore) and
                // increments exploreSearchRequest. That counter is passed to Explore as
                // requestedSearchSession, so every request hands Explore a new number even when
                // Explore is already showing.
                ChatHubScreen(
                    clubMessages = joinedGroups,
                    pendingMessages = pendingGroups,
                    onBack = { activeHub.value = null },
                    modifier = screenModifier,
                    initialGroupName = openedGroupName,
                    // "chats_groups" (a group's notification) opens on the Groups tab, where invites are.
                    initialSectionName = "Groups".takeIf { activeHub.value == "chats_groups" },
                    businessMode = isBusinessAccount,
                    friendRepository = friendRepository,
                    businessBookingRepository = businessBookingRepository,
                    groupRepository = groupRepository,
                    currentCity = userProfile.value.currentCity,
                    currentNeighborhood = userProfile.value.neighborhood,
                    showMessage = showMessage,
                    onOpenDiscover = {
                        activeHub.value = null
                        selectedDestination.intValue = 1
                        exploreSearchRequest.intValue += 1
                    },
                    onOpenFriendProfile = openUserProfile,
                )
            }
            // Reached from the clubs list, and from the need form's back when the form was opened
            // for a club.
            activeHub.value == "club_content" -> {
                // The club is looked up by id on every composition, so the page follows changes to
                // the clubs list. If the club leaves the list, the page closes on the next pass.
                val club = clubs.firstOrNull { it.id == selectedClubContentId.value }
                if (club == null) {
                    // State is not written directly while composing. The effect clears the
                    // selection and the hub after this frame, which leaves this branch empty for
                    // one frame, and the next composition falls through to the bottom destination.
                    // Keying on the id runs it once per missing id.
                    LaunchedEffect(selectedClubContentId.value) {
                        selectedClubContentId.value = null
                        activeHub.value = null
                    }
                } else {
                    // Club posts that cannot be turned into a NeedCard are dropped rather than
                    // shown half-filled.
                    val clubPosts = clubPublicPosts.value.mapNotNull { it.toNeedCardOrNull() }
                    // Back returns to the clubs list, on the section the club was opened from,
                    // rather than the previous destination. Both create actions record the club id
                    // and need type, then clear the hub so the "need" create flow takes over.
                    ClubContentScreen(
                        club = club,
                        posts = clubPosts,
                        onBack = {
                            selectedClubContentId.value = null
                            activeHub.value = "clubs"
                        },
                        onCreateBasicNeed = {
                            createForClubId.value = club.id
                            clubCreationType.value = "Basic Need"
                            activeHub.value = null
                            activeCreateFlow.value = "need"
                        },
                        onCreateEventNeed = {
                            createForClubId.value = club.id
                            clubCreationType.value = "Event Need"
                            activeHub.value = null
                            activeCreateFlow.value = "need"
                        },
                        onOpenChat = { activeHub.value = "chats:${club.name}" },
                        currentUserId = activeUserId,
                        onPostAction = handleCardAction,
                        modifier = screenModifier,
                    )
                }
            }
            // Opened from Home (with the section set to "Discover") and from a club page's back.
            activeHub.value == "clubs" -> {
                // The stored section name must match a ClubSection entry exactly, because valueOf
                // throws for any other name. The values written here come from onSectionChanged
                // (an entry's own name) and from Home's "Discover". The create callback stamps the
                // current user as creator before either the local or the repository path runs.
                ClubsScreen(
                    clubs = clubs,
                    currentUserId = activeUserId,
                    currentUserName = userProfile.value.fullName,
                    currentCity = userProfile.value.currentCity,
                    currentNeighborhood = userProfile.value.neighborhood,
                    joinedClubIds = joinedClubIds.toSet(),
                    pendingClubRequestIds = pendingClubRequestIds.toSet(),
                    initialSection = ClubSection.valueOf(requestedClubSectionName.value),
                    onClubAction = handleClubAction,
                    onCreateClub = { club ->
                        val newClub = club.copy(creatorId = activeUserId)
                        if (clubRepository == null) {
                            // With no repository the club exists only in memory. It goes to the
                            // top of the list, and the creator counts as a member.
                            clubs.add(0, newClub)
                            // The membership check keeps joinedClubIds free of duplicate ids, so
                            // the joined count and filters stay right.
                            if (newClub.id !in joinedClubIds) {
                                joinedClubIds.add(newClub.id)
                            }
                            // The wording tells the user the club was not stored remotely.
                            showMessage("Club created locally")
                        } else {
                            // The list changes only after the repository reports Success. On Error
                            // the message is shown and neither list changes.
                            clubRepository.createOwnedClub(newClub) { result ->
                                when (result) {
                                    ClubActionResult.Success -> {
                                        // If a club with this id is already in the list when the
                                        // callback runs, no second copy is inserted. Otherwise it
                                        // goes to position 0, so the new club appears first.
                                        if (clubs.none { it.id == newClub.id }) {
                                            clubs.add(0, newClub)
                                        }
                                        // Same duplicate guard as the local path, applied after a
                                        // remote success.
                                        if (newClub.id !in joinedClubIds) {
                                            joinedClubIds.add(newClub.id)
                                        }
                                        // The hub is left on "clubs", so the user stays on the
                                        // list and sees the new club at the top.
                                        showMessage("Club created.")
                                    }
                                    is ClubActionResult.Error -> showMessage(result.message)
                                }
                            }
                        }
                    },
                    onOpenClub = { club ->
                        selectedClubContentId.value = club.id
                        activeHub.value = "club_content"
                    },
                    onOpenChat = { club -> activeHub.value = "chats:${club.name}" },
                    modifier = screenModifier,
                    onSectionChanged = { requestedClubSectionName.value = it.name },
                )
            }
            // A summary hub. Its sent count is the number of need card ids the user has acted on,
            // and its incoming list is the clubs with a pending join request.
            activeHub.value == "requests" -> {
                // Only back is wired, and it clears the hub, so the current bottom destination
                // shows again.
                RequestsHubScreen(
                    sentActionCount = requestedNeedCardIds.size,
                    incomingPending = clubs.filter { it.id in pendingClubRequestIds },
                    onBack = { activeHub.value = null },
                    modifier = screenModifier,
                )
            }
            // Needs both the hub value and a business profile. For an account without one, this
            // hub string matches no branch and the bottom destination shows instead.
            activeHub.value == "business_create_post" && businessProfileForShell != null -> {
                // Back and close both clear the hub. Sign-out goes through logOut below, which
                // refreshes auth only after stored credentials are cleared.
                BusinessPostComposerScreen(
                    profile = businessProfileForShell,
                    contentRepository = contentRepository,
                    onBack = { activeHub.value = null },
                    onSignOut = { logOut(authRepository, context, refreshAuth) },
                    showMessage = showMessage,
                    onClose = { activeHub.value = null },
                    modifier = screenModifier,
                    mediaUploadRepository = mediaUploadRepository,
                )
            }
            else -> {
                // The index maps to the screens as 0 Home, 1 Explore, 2 Messages, 3 the local
                // businesses screen and 4 Profile or the business dashboard. Any other index shows
                // a placeholder labelled from destinations.
                when (selectedDestination.intValue) {
                    1 -> {
                        // Explore gets radius-limited content, with moments restricted to
                        // persistent content. Opening a conversation clears both viewed profiles
                        // before switching to Messages, so the Profile tab later shows the user's
                        // own page. An event opens through requestedEventId and the events hub,
                        // the same way Citys does it. The owner's hide and delete act only on a
                        // moment found in persistentLocalMoments by canonical post id; any other
                        // post gets a message pointing to the profile.
                        ExploreCollageScreen(
                            needPosts = radiusNeedCards,
                            businessPosts = radiusBusinessCards,
                            momentPosts = radiusLocalMoments.filter { it.isPersistentContent() },
                            groupNeeds = radiusClubs,
                            eventNeeds = discoverableEvents.value,
                            currentUser = userProfile.value,
                            people = radiusPeople,
                            approvedFriendIds = realAcceptedFriendIds.value,
                            modifier = screenModifier,
                            pendingFriendIds = pendingFriendIds.value,
                            hiddenPostIds = hiddenMomentIds.toSet(),
                            currentUserId = activeUserId,
                            joinedClubIds = joinedClubIds.toSet(),
                            pendingClubRequestIds = pendingClubRequestIds.toSet(),
                            friendRepository = friendRepository,
                            clubRepository = clubRepository,
                            unifiedSearchRepository = unifiedSearchRepository,
                            onJoinClub = handleClubAction,
                            onSend = { club ->
                                onClubChatTapped(joinedClubIds, clubs, showMessage, activeHub, club)
                            },
                            showMessage = showMessage,
                            onOpenConversation = { uid ->
                                requestedDirectConversationUid.value = uid
                                selectedViewedProfile.value = null
                                selectedViewedBusinessProfile.value = null
                                selectedDestination.intValue = 2
                            },
                            onOpenPublicProfile = openUserProfile,
                            onOpenBusinessProfile = openBusinessProfile,
                            onOpenEvent = { event ->
                                requestedEventId.value = event.eventId
                                activeHub.value = "events"
                            },
                            // Reply in the viewer: a business's post opens the customer chat with the
                            // business, as its page's Message does; a person's post, the chat with its
                            // owner, as a Flash's Reply on a public profile does.
                            onCommentAction = { post ->
                                val business = radiusBusinessCards.firstOrNull { it.id == post.canonicalPostId }
                                    ?.toLocalSearchIndexEntry()?.toBusinessProfilePreviewOrNull()
                                if (business != null) messageBusiness(business) else replyTo(post.ownerUid)
                            },
                            onDirectionsClick = handleExploreDirections,
                            savedPostIds = savedPosts.value.map { it.postId }.toSet(),
                            onSaveAction = handleExploreSave,
                            likedPostIds = likedPostIds,
                            onLikeAction = handleExploreLike,
                            onBusinessEvent = recordContentEvent,
                            onShareAction = { post ->
                                val moment = radiusLocalMoments.firstOrNull { it.id == post.canonicalPostId }
                                if (moment == null) {
                                    // Sharing works only for posts whose canonical id matches a
                                    // radius local moment. Need, business and other posts reach
                                    // this message.
                                    showMessage("Sharing is available for Localz Flash posts.")
                                } else if (!LocalMomentShareHelper.share(context, moment)) {
                                    // share returns false when the device has nothing to share
                                    // with. That is reported here, and a successful share shows no
                                    // message.
                                    showMessage("No sharing app is available on this device.")
                                }
                            },
                            // The owner's own moment is hidden or deleted as from Profile.
                            onOwnerHide = { post ->
                                persistentLocalMoments.firstOrNull { it.id == post.canonicalPostId }?.let(handleMomentHide)
                                    ?: showMessage("Hide your post from your profile.")
                            },
                            onOwnerDelete = { post, onDeleted ->
                                persistentLocalMoments.firstOrNull { it.id == post.canonicalPostId }?.let { handleMomentDelete(it, onDeleted) }
                                    ?: showMessage("Delete your post from your profile.")
                            },
                            onDismissAction = handleCardAction,
                            recommendationSignals = recommendationSignals,
                            onRecommendationSignal = recordRecommendationSignal,
                            requestedSearchSession = exploreSearchRequest.intValue,
                        )
                    }
                    // Also reached from Explore, Home, Profile and the business chat helpers. Each
                    // of them sets the request fields read below before switching here.
                    2 -> {
                        // Same joined and pending filters as the chats hub, so both entries into
                        // ChatHubScreen list the same groups.
                        val joinedGroups = clubs.filter { it.id in joinedClubIds }
                        val pendingGroups = clubs.filter { it.id in pendingClubRequestIds }
                        // The request fields are one-shot. The screen's opened callbacks set the
                        // uid back to null, the conversation id back to null and the title,
                        // subtitle and avatar back to empty strings, so returning to Messages
                        // later does not reopen the same chat. Back goes to Home. onOpenDiscover
                        // here only changes the destination and bumps the search counter.
                        ChatHubScreen(
                            clubMessages = joinedGroups,
                            pendingMessages = pendingGroups,
                            onBack = { selectedDestination.intValue = 0 },
                            modifier = screenModifier,
                            initialDirectMessageUid = requestedDirectConversationUid.value,
                            initialDirectConversationId = requestedBusinessCustomerConversationId.value,
                            initialDirectPartnerName = requestedBusinessCustomerConversationTitle.value,
                            initialDirectPartnerStatus = requestedBusinessCustomerConversationSubtitle.value,
                            initialDirectPartnerImageUrl = requestedBusinessCustomerConversationAvatar.value,
                            onDirectMessageOpened = { requestedDirectConversationUid.value = null },
                            answeredCall = answeredCall,
                            onDirectConversationOpened = {
                                requestedBusinessCustomerConversationId.value = null
                                requestedBusinessCustomerConversationTitle.value = ""
                                requestedBusinessCustomerConversationSubtitle.value = ""
                                requestedBusinessCustomerConversationAvatar.value = ""
                            },
                            businessMode = isBusinessAccount,
                            title = "Messages",
                            singleConversationMode = false,
                            friendRepository = friendRepository,
                            businessBookingRepository = businessBookingRepository,
                            groupRepository = groupRepository,
                            currentCity = userProfile.value.currentCity,
                            currentNeighborhood = userProfile.value.neighborhood,
                            showMessage = showMessage,
                            onOpenDiscover = {
                                selectedDestination.intValue = 1
                                exploreSearchRequest.intValue += 1
                            },
                            onOpenFriendProfile = openUserProfile,
                        )
                    }
                    // Home's create actions only write navigation state. "events_create" opens the
                    // event form in the events hub, the two "content:" values open the composer,
                    // and onCreateNeed clears the club id and sets "Basic Need" so the form uses
                    // the user's location. Business stories keep only owners in
                    // followedBusinessIds, flatten their posts and drop those that do not convert
                    // to a LocalMoment. Marking notifications read calls the repository when there
                    // is one, then sends MarkRead through the handler for each derived
                    // notification. onAddFriend is null when there is no friend repository.
                    0 -> {
                        HomeScreen(
                            needCards = forYouNeedCards,
                            businessCards = radiusHomeBusinessCards,
                            localMoments = visibleLocalMoments,
                            currentUser = userProfile.value,
                            currentUserId = activeUserId,
                            requestedNeedIds = requestedNeedCardIds.toSet(),
                            interestedBusinessCardIds = interestedBusinessCardIds.toSet(),
                            people = radiusPeople,
                            approvedFriendIds = realAcceptedFriendIds.value,
                            followedBusinessIds = followedBusinessIds.value,
                            businessStories = businessStoryPublicPosts.value.filterKeys { it in followedBusinessIds.value }.values.flatten().mapNotNull { it.toLocalMomentOrNull() },
                            notifications = notificationFeed,
                            unreadCount = notificationUnreadCount,
                            isBusinessAccount = isBusinessAccount,
                            onNotificationAction = handleNotificationAction,
                            onMarkNotificationsRead = {
                                notificationRepository?.markAllRead()
                                notificationFeed.filter { it.derived }.forEach { handleNotificationAction(it, HomeNotificationAction.MarkRead) }
                            },
                            onCreateEvent = { activeHub.value = "events_create" },
                            onCreateLocalFlash = { activeCreateFlow.value = "content:LocalFlash" },
                            onCreateFlashStory = { activeCreateFlow.value = "content:FlashStory" },
                            onCreateBusinessPost = {
                                openBusinessPostEntry(
                                    isBusinessAccount,
                                    businessProfileForShell,
                                    showMessage,
                                    activeHub,
                                    activeCreateFlow,
                                )
                            },
                            onCreateNeed = {
                                createForClubId.value = null
                                clubCreationType.value = "Basic Need"
                                activeCreateFlow.value = "need"
                            },
                            onJoinOpenProjects = {
                                requestedClubSectionName.value = "Discover"
                                activeHub.value = "clubs"
                            },
                            onOpenExplore = { selectedDestination.intValue = 1 },
                            onOpenLocalBusinesses = { selectedDestination.intValue = 3 },
                            onOpenProfile = openOwnProfile,
                            onOpenCreateGroup = {
                                requestedClubSectionName.value = "Discover"
                                activeHub.value = "clubs"
                            },
                            onOpenMessages = { selectedDestination.intValue = 2 },
                            onOpenRequests = { activeHub.value = "requests" },
                            onCardAction = handleCardAction,
                            modifier = screenModifier,
                            savedNeedIds = savedPosts.value.map { it.postId }.toSet(),
                            onSaveAction = handleNeedSave,
                            onDirectionsClick = handleNeedDirections,
                            onManageEventNeed = { eventToManage.value = it },
                            onBusinessAction = handleBusinessAction,
                            savedBusinessIds = savedPosts.value.map { it.postId }.toSet(),
                            onBusinessSave = handleBusinessSave,
                            onBusinessDirections = handleDirections,
                            onMomentLike = handleMomentLike,
                            onMomentSave = handleMomentSave,
                            momentComments = localMomentComments,
                            onMomentCommentSubmit = handleMomentCommentSubmit,
                            onMomentShare = { moment ->
                                if (!LocalMomentShareHelper.share(context, moment)) {
                                    // Same fallback message as Explore and Profile when no app can
                                    // take the share.
                                    showMessage("No sharing app is available on this device.")
                                }
                            },
                            onMomentDelete = { handleMomentDelete(it) {} },
                            onMomentReport = {
                                showMessage("Report feature will be connected to moderation later.")
                            },
                            onMomentHide = handleMomentHide,
                            showMessage = showMessage,
                            onUpdateResidentialCell = { location ->
                                applyApproximateLocation(
                                    isBusinessAccount,
                                    showMessage,
                                    authRepository,
                                    userProfile,
                                    location,
                                )
                            },
                            viewedMomentIds = viewedFlashIds.value,
                            onOpenFlashReplies = { moment ->
                                markFlashViewed(contentRepository, viewedFlashIds, showMessage, moment)
                            },
                            onOpenPostInsights = { post, handleResult ->
                                val repository = contentRepository
                                if (repository == null) {
                                    // With no content repository the screen still gets an answer,
                                    // null, so it is not left waiting for insights.
                                    handleResult(null)
                                } else {
                                    // On error the message is shown and null is passed on, so each
                                    // path through this callback ends by calling handleResult.
                                    repository.loadOwnedPostInsights(
                                        postId = post.id,
                                        onResult = handleResult,
                                        onError = {
                                            showMessage(it)
                                            handleResult(null)
                                        },
                                    )
                                }
                            },
                            onAddFriend = friendRepository?.let { repository ->
                                { person ->
                                    repository.sendFriendRequest(person.userId) { result ->
                                        reportFriendRequestResult(showMessage, result, "Friend request sent to ${person.fullName}.")
                                    }
                                }
                            },
                        )
                    }
                    // Opened from Home's local-businesses action. Events open in the events hub
                    // through requestedEventId, the same as in Explore.
                    3 -> {
                        CitysNewScreen(
                            businessPosts = radiusBusinessCards,
                            eventNeeds = discoverableEvents.value,
                            currentUserId = activeUserId,
                            interestedBusinessCardIds = interestedBusinessCardIds.toSet(),
                            currentCity = userProfile.value.currentCity,
                            currentNeighborhood = userProfile.value.neighborhood,
                            currentUser = userProfile.value,
                            onAction = handleBusinessAction,
                            onOpenEvent = { event ->
                                requestedEventId.value = event.eventId
                                activeHub.value = "events"
                            },
                            onDirectionsClick = handleDirections,
                            savedPostIds = savedPosts.value.map { it.postId }.toSet(),
                            onSaveAction = handleBusinessSave,
                            onPostLocalPlace = { card, onComplete ->
                                if (contentRepository == null) {
                                    // Both unavailable and failed saves call onComplete(false), so
                                    // the caller can end its progress state either way.
                                    showMessage("Post saving is unavailable for this build.")
                                    onComplete(false)
                                } else {
                                    // The current profile is read when the post is sent.
                                    // businessCards changes only on Success.
                                    contentRepository.publishLocalPlace(userProfile.value, card) { result ->
                                        when (result) {
                                            is ContentActionResult.Success -> {
                                                // Removing any card with the same id first means a
                                                // re-posted card appears once. It then sits at the
                                                // top of the list instead of leaving an old copy
                                                // below it.
                                                businessCards.removeAll { it.id == card.id }
                                                businessCards.add(0, card)
                                                showMessage("Local business post saved.")
                                                // onComplete(true) comes after the list update, so
                                                // the caller sees the new card when it reacts.
                                                onComplete(true)
                                            }
                                            is ContentActionResult.Error -> {
                                                // An Error leaves businessCards untouched and shows
                                                // the repository's own message.
                                                showMessage(result.message)
                                                onComplete(false)
                                            }
                                        }
                                    }
                                }
                            },
                            modifier = screenModifier,
                        )
                    }
                    // Both the business dashboard and every profile view share this one tab.
                    4 -> {
                        // A business account sees its dashboard unless it is viewing another
                        // business's page; viewing one shows ProfileScreen for it. Accounts
                        // without a business profile always get ProfileScreen.
                        if (businessProfileForShell != null && selectedViewedBusinessProfile.value == null) {
                            // The dashboard signs out through logoutAndClearCredentials, not
                            // logOut. Saved gallery URLs are appended to the business profile
                            // through the auth repository.
                            BusinessDashboardScreen(
                                profile = businessProfileForShell,
                                contentRepository = contentRepository,
                                onSignOut = { logoutAndClearCredentials(authRepository, context, refreshAuth) },
                                modifier = screenModifier,
                                onSaveProfile = { profile, onComplete ->
                                    saveBusinessProfile(authRepository, showMessage, refreshAuth, profile, onComplete)
                                },
                                onGalleryUploaded = { downloadUrls, onComplete ->
                                    authRepository.appendBusinessGalleryUrls(downloadUrls, onComplete)
                                },
                                onRefreshAuth = refreshAuth,
                                showMessage = showMessage,
                                mediaUploadRepository = mediaUploadRepository,
                                bookingRepository = businessBookingRepository,
                            )
                        } else {
                            // Stories are keyed by the business owner's account id. With no
                            // business viewed, one not followed, or no entry for that owner, the list is empty.
                            val flashStories = selectedViewedBusinessProfile.value
                                ?.ownerAccountId
                                ?.takeIf { it in followedBusinessIds.value }
                                ?.let { ownerId ->
                                    businessStoryPublicPosts.value[ownerId]
                                        .orEmpty()
                                        .mapNotNull { it.toLocalMomentOrNull() }
                                }
                                .orEmpty()
                            // With a viewed person, publicFlashArchive keeps that author's Public
                            // moments, removes repeated ids, orders them newest first by
                            // createdOrder and keeps at most 12. With no one viewed it is empty.
                            // Repair search starts the profile repair and the visible-index repair
                            // one after the other without waiting, so two separate result messages
                            // appear. Event feedback is offered only for event needs that have
                            // ended and hold an ACCEPTED application by the user for that card id.
                            // Every count is recomputed from the lists on each composition.
                            ProfileScreen(
                                user = userProfile.value,
                                onSaveProfile = { profile, onComplete ->
                                    saveProfileSettings(
                                        activeUserId,
                                        authRepository,
                                        showMessage,
                                        userProfile,
                                        profile,
                                        onComplete,
                                    )
                                },
                                showMessage = showMessage,
                                viewedProfile = selectedViewedProfile.value,
                                viewedBusinessProfile = selectedViewedBusinessProfile.value,
                                friendRepository = friendRepository,
                                savedPostsTitles = run {
                                    // Only a viewed person gets titles. The user's own profile
                                    // passes an empty list.
                                    val user = selectedViewedProfile.value ?: return@run emptyList()
                                    // Moment texts come first, then the titles of that user's
                                    // needs. Blanks are dropped, repeats removed and two kept. For
                                    // example, texts ["", "Hi"] and titles ["Hi", "Ladder"] give
                                    // ["Hi", "Ladder"].
                                    persistentLocalMoments
                                        .filter { it.authorId == user.uid }
                                        .map { it.text }
                                        .plus(
                                            allNeedCards
                                                .filter { it.creatorId == user.uid }
                                                .map { it.title },
                                        )
                                        .filter { it.isNotBlank() }
                                        .distinct()
                                        .take(2)
                                },
                                publicFlashArchive = selectedViewedProfile.value
                                    ?.let { user ->
                                        persistentLocalMoments
                                            .filter { it.authorId == user.uid && it.visibility == MomentVisibility.Public }
                                            .distinctBy { it.id }
                                            .sortedByDescending { it.createdOrder }
                                            .take(12)
                                    }
                                    .orEmpty(),
                                publicEvents = viewedProfilePublicEvents.value,
                                savedPostIds = savedPosts.value.map { it.postId }.toSet(),
                                likedPostIds = likedPostIds,
                                onMomentLike = handleMomentLike,
                                onMomentSave = handleMomentSave,
                                onMomentShare = { moment ->
                                    if (!LocalMomentShareHelper.share(context, moment)) {
                                        // The same share fallback as Home, used for moments opened
                                        // from a profile.
                                        showMessage("No sharing app is available on this device.")
                                    }
                                },
                                onOpenProfileReply = { moment -> replyTo(moment.authorId) },
                                onBack = openOwnProfile,
                                onOpenMessages = ::openDirectChat,
                                onMessageBusiness = ::messageBusiness,
                                mediaUploadRepository = mediaUploadRepository,
                                bookingRepository = businessBookingRepository,
                                businessFollowRepository = businessFollowRepository,
                                businessStories = flashStories,
                                viewedFlashIds = viewedFlashIds.value,
                                onOpenFlash = { moment ->
                                    markFlashErrorOnly(contentRepository, viewedFlashIds, showMessage, moment)
                                },
                                onOpenEditProfile = null,
                                onOpenSettings = null,
                                onOpenStoryInChats = {
                                    selectedDestination.intValue = 2
                                },
                                onSignOut = { logoutFromSettings(authRepository, context, refreshAuth) },
                                onDeleteAccount = { authRepository.deleteActiveAccount(refreshAuth) },
                                onRepairSearch = {
                                    ensureSearchProfileRepaired(authRepository, showMessage)
                                    repairVisibleSearchIndexFor(unifiedSearchRepository, userProfile, showMessage)
                                },
                                currentUserId = activeUserId,
                                themeMode = themeMode,
                                onThemeModeChange = onThemeModeChange,
                                primaryActiveNeedsCount = allNeedCards.count { it.creatorId == activeUserId },
                                pendingRequestsCount = requestedNeedCardIds.size,
                                myClubsCount = clubs.count { it.creatorId == activeUserId },
                                joinedClubsCount = joinedClubIds.size,
                                pendingClubsCount = pendingClubRequestIds.size,
                                eventNeedsCount = allNeedCards.count { it.creatorId == activeUserId && it.isEventNeed() },
                                eventApplicationsCount = ownEventApplications.value.size,
                                businessPostsCount = allBusinessCards.count { it.ownerId == activeUserId },
                                savedPostsCount = savedPosts.value.size,
                                allNeedCards = allNeedCards,
                                clubs = clubs,
                                joinedClubIds = joinedClubIds.toSet(),
                                pendingClubRequestIds = pendingClubRequestIds.toSet(),
                                allBusinessCards = allBusinessCards,
                                localMoments = persistentLocalMoments,
                                approvedFriendIds = realAcceptedFriendIds.value,
                                savedPosts = savedPosts.value,
                                onRemoveSavedPost = { savedPost ->
                                    if (savedPostRepository != null) {
                                        // Nothing happens without a saved-post repository. The
                                        // list shown here is not changed locally, whether the
                                        // removal succeeds or fails.
                                        savedPostRepository.remove(savedPost.postId) { result ->
                                            when (result) {
                                                is ContentActionResult.Success -> showMessage("Removed from Saved Posts.")
                                                is ContentActionResult.Error -> showMessage(result.message)
                                            }
                                        }
                                    }
                                },
                                onPostEventFeedback = { event, text ->
                                    if (eventNeedRepository == null) {
                                        // With no event-need repository the feedback text is
                                        // discarded after this message.
                                        showMessage("Event feedback is unavailable for this build.")
                                    } else {
                                        // The feedback is sent with the current profile. This
                                        // callback only reports the result and changes no list
                                        // here.
                                        eventNeedRepository.publishFeedback(userProfile.value, event, text) { result ->
                                            when (result) {
                                                is ContentActionResult.Success -> showMessage("Event feedback posted.")
                                                is ContentActionResult.Error -> showMessage(result.message)
                                            }
                                        }
                                    }
                                },
                                eventFeedbackPosts = persistedPublicPosts.filter { it.postType == "event_feedback" },
                                feedbackEligibleEvents = allNeedCards.filter { card ->
                                    card.isEventNeed() && card.isEventEnded() &&
                                        ownEventApplications.value.any { application ->
                                            application.eventId == card.id &&
                                                application.status == EventApplicationStatus.ACCEPTED
                                        }
                                },
                                joinedEvents = eventTickets.value,
                                hostedEvents = hostedEvents.value,
                                onOpenEvents = { activeHub.value = "events" },
                                onOpenEvent = { eventId ->
                                    requestedEventId.value = eventId
                                    activeHub.value = "events"
                                },
                                onLoadPostInsights = { post, handleResult ->
                                    val repository = contentRepository
                                    if (repository != null) {
                                        // Same insight loading as Home's, with the null-repository
                                        // case checked last. On error the message is shown and
                                        // null is still passed on.
                                        repository.loadOwnedPostInsights(
                                            postId = post.id,
                                            onResult = handleResult,
                                            onError = {
                                                showMessage(it)
                                                handleResult(null)
                                            },
                                        )
                                    } else {
                                        // Without a repository the profile screen gets null, as on
                                        // Home.
                                        handleResult(null)
                                    }
                                },
                                onDeleteMedia = { handleMomentDelete(it) {} },
                                onHideMedia = handleMomentHide,
                                modifier = screenModifier,
                            )
                        }
                    }
                    else -> {
                        // The index must fall within destinations, because the label is read by
                        // position. An index outside it fails here rather than showing a screen.
                        StagePlaceholder(
                            label = destinations[selectedDestination.intValue].label,
                            modifier = screenModifier,
                        )
                    }
                }
            }
        }
    }

    // Reply to a person's Flash or post (a public profile's Flash, Explore's viewer): the chat with
    // its author.
    private fun replyTo(authorId: String) {
        // Chatting with oneself is not offered. Replies to the user's own Flash are read on Home,
        // so the user is pointed there.
        if (authorId == activeUserId) {
            showMessage("Open this Flash on Home to view its replies.")
        } else {
            // Any other author opens the direct chat with them, through the same path as a
            // profile's Message action.
            openDirectChat(authorId)
        }
    }

    // A blank user id becomes null, so no direct conversation is requested and Messages opens on
    // its list. Clearing the viewed profiles first means the Profile tab shows the user's own
    // profile on return.
    private fun openDirectChat(userId: String) {
        // Both viewed profiles are cleared, so on return the Profile tab shows the user's own
        // profile.
        selectedViewedProfile.value = null
        selectedViewedBusinessProfile.value = null
        // For example, "" or "  " becomes null and Messages opens on its list, while "u42" opens
        // that conversation.
        requestedDirectConversationUid.value = userId.takeIf(String::isNotBlank)
        // Messages reads this uid as initialDirectMessageUid and clears it once the chat has
        // opened.
        selectedDestination.intValue = 2
        // The hub must be cleared too, because a hub would otherwise cover the destination branch.
        activeHub.value = null
    }

    // Opens the customer chat with a business: its page's Message, and Reply on its post or story.
    private fun messageBusiness(business: BusinessProfile) {
        // A missing friend repository means no customer conversation can be created, so the user
        // gets a message and no navigation happens.
        if (friendRepository == null) {
            // Nothing else changes, and the user stays on the current screen.
            showMessage("Business messaging requires Firebase sign-in.")
        } else {
            // Navigation to Messages happens inside the callback,
            // after the conversation exists, so the requested
            // conversation id is set only once it can be opened.
            // A search preview always allows messages; the public directory entry carries the
            // owner's own setting, so it is read first.
            businessBookingRepository.loadPublicBusinessProfile(business.businessId) { entry ->
                val target = business.copy(allowCustomerMessages = entry?.allowCustomerMessages ?: business.allowCustomerMessages)
                // The conversation is ensured using the directory's allowCustomerMessages setting
                // when an entry loaded, otherwise the preview's own value. openBusinessChat then
                // writes the requested conversation fields and switches to Messages with the
                // conversation this call returns.
                friendRepository.ensureBusinessCustomerConversation(target) { conversation ->
                    openBusinessChat(
                        contentRepository,
                        business,
                        showMessage,
                        userProfile,
                        selectedViewedProfile,
                        selectedViewedBusinessProfile,
                        requestedDirectConversationUid,
                        requestedBusinessCustomerConversationId,
                        requestedBusinessCustomerConversationTitle,
                        requestedBusinessCustomerConversationSubtitle,
                        requestedBusinessCustomerConversationAvatar,
                        selectedDestination,
                        activeHub,
                        conversation,
                    )
                }
            }
        }
    }
}

/**
 * Rebuilds the current user's public directory entry and, once that succeeds,
 * the user's search index entry. The outcome is reported through [showMessage].
 */
internal fun ensureSearchProfileRepaired(
    authRepository: AuthRepository,
    showMessage: (String) -> Unit,
) {
    // The steps are chained: the search index step starts only after the directory step succeeds,
    // so a failed first step ends the repair with one message.
    authRepository.ensurePublicDirectoryForCurrentUser { directoryResult ->
        if (directoryResult !is AuthResult.Success) {
            // Only InvalidInput carries a message worth showing. Every other non-success result
            // gets the generic text.
            val message = (directoryResult as? AuthResult.InvalidInput)?.message
                ?: "Search profile could not be repaired."
            showMessage(message)
        } else {
            // The same message rule applies to the second step, and success has a fixed
            // confirmation.
            authRepository.ensureSearchIndexForCurrentUser { searchResult ->
                val message = if (searchResult is AuthResult.Success) {
                    "Search profile repaired."
                } else {
                    (searchResult as? AuthResult.InvalidInput)?.message
                        ?: "Search profile could not be repaired."
                }
                // Each run shows exactly one message from whichever step ended it.
                showMessage(message)
            }
        }
    }
}

/**
 * Re-indexes the currently visible content and reports how many items were indexed.
 */
internal fun repairVisibleSearchIndexFor(
    unifiedSearchRepository: FirebaseUnifiedSearchRepository,
    userProfile: MutableState<UserProfile>,
    showMessage: (String) -> Unit,
) {
    // Reads the profile once, when the repair starts.
    unifiedSearchRepository.repairVisibleSearchIndex(userProfile.value) { result ->
        val message = when (result) {
            is SearchRepairResult.Success -> "Visible search index repaired (${result.indexedCount} items)."
            is SearchRepairResult.Error -> result.message
        }
        // Success reports the count from the result, so "(0 items)" is still reported as repaired.
        // Error shows the repository's own message.
        showMessage(message)
    }
}

/**
 * Signs the user out, clears stored credentials and then refreshes the auth state.
 */
internal fun logOut(
    authRepository: AuthRepository,
    context: Context,
    refreshAuth: () -> Unit,
) {
    // The session ends first, and only after that are the stored credentials cleared.
    authRepository.logout()
    // refreshAuth runs in the callback, so the auth state is read again only after clearing has
    // finished. Calling it right after logout could read credentials that are still stored.
    authRepository.clearCredentialState(context) {
        refreshAuth()
    }
}
