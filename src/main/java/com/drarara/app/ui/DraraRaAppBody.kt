package com.drarara.app.ui

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.Club
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.EventApplication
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
import com.drarara.app.model.LocalMomentComment
import com.drarara.app.model.NeedCard
import com.drarara.app.model.PublicPost
import com.drarara.app.model.RecommendationSignal
import com.drarara.app.model.SavedPost
import com.drarara.app.model.SearchIndexEntry
import com.drarara.app.model.UserNotification
import com.drarara.app.model.UserProfile
import com.drarara.app.ui.home.HomeNotificationAction
import com.drarara.app.ui.theme.ThemeMode

// Content lambda of the app's main screen; it receives the inner padding and
// holds the state and callbacks it captures.
internal class DraraRaAppBody(
    val mediaUploadRepository: FirebaseMediaRepository,
    val activeCreateFlow: MutableState<String?>,
    val contentRepository: FirebaseContentRepository,
    val showMessage: (String) -> Unit,
    val userProfile: MutableState<UserProfile>,
    val activeHub: MutableState<String>,
    val selectedDestination: MutableIntState,
    val clubs: SnapshotStateList<Club>,
    val activeUserId: String?,
    val eventNeedRepository: FirebaseEventNeedRepository,
    val createForClubId: MutableState<String?>,
    val clubCreationType: MutableState<String?>,
    val businessProfileForShell: BusinessProfile?,
    val eventV1Repository: FirebaseEventV1Repository,
    val friendRepository: FirebaseFriendRepository,
    val requestedEventId: MutableState<String?>,
    val isBusinessAccount: Boolean,
    val businessBookingRepository: FirebaseBusinessBookingRepository,
    val groupRepository: FirebaseGroupRepository,
    val exploreSearchRequest: MutableIntState,
    val selectedClubContentId: MutableState<String?>,
    val joinedClubIds: SnapshotStateList<String>,
    val pendingClubRequestIds: SnapshotStateList<String>,
    val handleClubAction: (Club) -> Unit,
    val clubRepository: FirebaseClubRepository,
    val requestedNeedCardIds: SnapshotStateList<String>,
    val authRepository: AuthRepository?,
    val context: Context,
    val interestedBusinessCardIds: SnapshotStateList<String>,
    val forYouNeedCards: List<NeedCard>,
    val radiusHomeBusinessCards: List<BusinessCard>,
    val visibleLocalMoments: List<LocalMoment>,
    val radiusPeople: List<UserProfile>,
    val notificationFeed: List<UserNotification>,
    val notificationUnreadCount: Int,
    val handleNotificationAction: (UserNotification, HomeNotificationAction) -> Unit,
    val notificationRepository: FirebaseNotificationRepository,
    val requestedClubSectionName: MutableState<String?>,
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
    val handleMomentDelete: (LocalMoment) -> Unit,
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
    val recommendationSignals: SnapshotStateList<RecommendationSignal>,
    val recordRecommendationSignal: (RecommendationSignal) -> Unit,
    val requestedDirectConversationUid: MutableState<String?>,
    val requestedBusinessCustomerConversationId: MutableState<String?>,
    val requestedBusinessCustomerConversationTitle: MutableState<String?>,
    val requestedBusinessCustomerConversationSubtitle: MutableState<String?>,
    val requestedBusinessCustomerConversationAvatar: MutableState<String?>,
    val refreshAuth: () -> Unit,
    val firebaseConfigured: Boolean,
    val allNeedCards: List<NeedCard>,
    val allBusinessCards: List<BusinessCard>,
    val persistedPublicPosts: List<PublicPost>,
    val businessFollowRepository: FirebaseBusinessFollowRepository,
    val themeMode: ThemeMode,
    val onThemeModeChange: (ThemeMode) -> Unit,
    val persistentLocalMoments: List<LocalMoment>,
    val savedPostRepository: FirebaseSavedPostRepository,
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
) : (PaddingValues, Composer, Int) -> Unit
