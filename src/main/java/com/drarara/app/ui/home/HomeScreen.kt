/*
 * Builds the Home feed as one LazyColumn from the lists and callbacks the caller passes in, and
 * ranks and filters them locally on every recomposition. The selected feed filter, overlay flags,
 * contact suggestions and requested-people ids live in Compose state here, and the one filter
 * narrows businesses, needs and moments together. requestOrRun handles each permission-gated
 * action. It either runs the action or starts a system request, and onPermissionResult turns that
 * request's result into running the action, a message or the settings dialog. A lifecycle observer
 * retries the contact load on resume. The notification, create, permission, comments and story
 * overlays are drawn after the list while their state holds a value.
 */
package com.drarara.app.ui.home

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.CityBusinessRankingEngine
import com.drarara.app.model.InterestRecommendationEngine
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentComment
import com.drarara.app.model.NeedCard
import com.drarara.app.model.NeedCardType
import com.drarara.app.model.PostInsights
import com.drarara.app.model.RecommendationContext
import com.drarara.app.model.UserNotification
import com.drarara.app.model.UserProfile
import com.drarara.app.model.closedEventActions
import com.drarara.app.model.eventPrimaryAction
import com.drarara.app.model.isActiveFlash
import com.drarara.app.model.isEphemeralFlash
import com.drarara.app.model.toDiscoveryPost
import com.drarara.app.platform.AppPermission
import com.drarara.app.platform.ApproximateLocation
import com.drarara.app.platform.ApproximateLocationHelper
import com.drarara.app.platform.ContactDiscoveryHelper
import com.drarara.app.platform.ContactDiscoveryResult
import com.drarara.app.platform.PermissionCoordinator
import com.drarara.app.platform.PermissionState
import com.drarara.app.ui.components.LocalMomentCommentsSheet
import com.drarara.app.ui.components.SaveBookmarkButton

/**
 * The Home tab: header, Flash stories, location prompt, the city's new places, filters, businesses
 * ranked for the user, people nearby and from contacts, open needs and the moment feed. Moment
 * replies open the comments sheet; a story opens the Flash viewer, which reports each story once
 * through onOpenFlashReplies.
 */
@Composable
fun HomeScreen(
    needCards: List<NeedCard>,
    businessCards: List<BusinessCard>,
    localMoments: List<LocalMoment>,
    currentUser: UserProfile,
    currentUserId: String,
    requestedNeedIds: Set<String>,
    interestedBusinessCardIds: Set<String>,
    people: List<UserProfile>,
    approvedFriendIds: Set<String>,
    followedBusinessIds: Set<String>,
    businessStories: List<LocalMoment>,
    notifications: List<UserNotification>,
    unreadCount: Int,
    isBusinessAccount: Boolean,
    onNotificationAction: (UserNotification, HomeNotificationAction) -> Unit,
    onMarkNotificationsRead: () -> Unit,
    onCreateEvent: () -> Unit,
    onCreateLocalFlash: () -> Unit,
    onCreateFlashStory: () -> Unit,
    onCreateBusinessPost: () -> Unit,
    onCreateNeed: () -> Unit,
    onJoinOpenProjects: () -> Unit,
    onOpenExplore: () -> Unit,
    onOpenLocalBusinesses: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenCreateGroup: () -> Unit,
    onOpenMessages: () -> Unit,
    onOpenRequests: () -> Unit,
    onCardAction: (NeedCard) -> Unit,
    modifier: Modifier = Modifier,
    savedNeedIds: Set<String> = emptySet(),
    onSaveAction: (NeedCard) -> Unit = {},
    onDirectionsClick: (NeedCard) -> Unit = {},
    onManageEventNeed: (NeedCard) -> Unit = {},
    onBusinessAction: (BusinessCard) -> Unit = {},
    savedBusinessIds: Set<String> = emptySet(),
    onBusinessSave: (BusinessCard) -> Unit = {},
    onBusinessDirections: (BusinessCard) -> Unit = {},
    onMomentLike: (LocalMoment) -> Unit = {},
    onMomentSave: (LocalMoment) -> Unit = {},
    momentComments: List<LocalMomentComment> = emptyList(),
    onMomentCommentSubmit: (LocalMoment, String) -> Boolean = { _, _ -> false },
    onMomentShare: (LocalMoment) -> Unit = {},
    onMomentDelete: (LocalMoment) -> Unit = {},
    onMomentReport: (LocalMoment) -> Unit = {},
    onMomentHide: (LocalMoment) -> Unit = {},
    showMessage: (String) -> Unit = {},
    onUpdateResidentialCell: (ApproximateLocation) -> Unit = {},
    viewedMomentIds: Set<String> = emptySet(),
    onOpenFlashReplies: (LocalMoment) -> Unit = {},
    onOpenPostInsights: (LocalMoment, (PostInsights?) -> Unit) -> Unit = { _, done -> done(null) },
    onAddFriend: ((UserProfile) -> Unit)? = null,
) {
    val context = LocalContext.current
    val palette = editorialHomePalette()
    // rememberSaveable keeps the feed filter and the location prompt's dismissal across
    // configuration changes and state restore; the other flags and lists below use plain remember
    // and start over then.
    var selectedFilter by rememberSaveable { mutableStateOf(HomePresentation.filters.first()) }
    var showNotifications by remember { mutableStateOf(false) }
    var showCreateMenu by remember { mutableStateOf(false) }
    // A non-null value opens the comments sheet or the story viewer drawn after the list, and
    // setting it back to null closes it.
    var commentsMoment by remember { mutableStateOf<LocalMoment?>(null) }
    var openStoryAuthor by remember { mutableStateOf<HomeStoryAuthor?>(null) }
    var locationPromptDismissed by rememberSaveable { mutableStateOf(false) }
    // Records that the user asked for contact matches, so the resume observer knows to retry the
    // load after a trip to system settings.
    var contactsWanted by remember { mutableStateOf(false) }
    var contactSuggestions by remember { mutableStateOf<List<ContactDiscoveryResult>>(emptyList()) }
    // People the user sent a friend request to from this screen, filled by addFriend. It is a
    // snapshot state list, so adding to it recomposes the people row, and a copy is passed to the
    // contact lookup.
    val requestedPeopleIds = remember { mutableStateListOf<String>() }
    // Set only when a permission comes back PermanentlyDenied; while non-null the settings dialog
    // is shown.
    val permanentlyDeniedPermission = remember { mutableStateOf<AppPermission?>(null) }

    // Ranking: businesses by the city ranking engine, moments and recommended businesses by the
    // interest engine, both on the user's interests, city, neighborhood and friends.
    val recommendationContext = RecommendationContext(
        currentUid = currentUserId,
        interests = currentUser.interests.toSet(),
        city = currentUser.currentCity,
        neighborhood = currentUser.neighborhood,
        friendUids = approvedFriendIds,
        likedContentIds = localMoments.filter { it.isLikedByCurrentUser }.map { it.id }.toSet(),
        savedContentIds = savedBusinessIds,
        openedContentIds = viewedMomentIds,
    )
    // The selected filter is applied before ranking, so non-matching cards never reach
    // CityBusinessRankingEngine. The same ranked list feeds the city section and the businesses
    // section.
    val filteredBusinesses = CityBusinessRankingEngine.rank(
        businessCards.filter { HomePresentation.matchesBusiness(selectedFilter, it) },
        currentUser,
        interestedBusinessCardIds,
    )
    // Recommendations come only from the ranked businesses after the first four, re-ranked by
    // interest and cut to three. With 10 filtered businesses, positions 5 to 10 are re-ranked and
    // the top three kept; with four or fewer the list is empty. byId maps each ranked post back to
    // its card by id, and mapNotNull drops any post with no card.
    val recommendedBusinesses = filteredBusinesses.drop(4).let { rest ->
        val byId = rest.associateBy { it.id }
        InterestRecommendationEngine.rank(rest.map { it.toDiscoveryPost() }, recommendationContext)
            .take(3)
            .mapNotNull { post ->
                byId[post.id]?.let { card ->
                    RecommendedBusiness(
                        card = card,
                        reason = InterestRecommendationEngine.reasonText(post, recommendationContext),
                        trustLabel = when {
                            // Verified is checked first, so a verified business whose owner the
                            // user follows still shows Verified rather than Following.
                            card.isVerified -> "Verified"
                            card.ownerId in followedBusinessIds -> "Following"
                            else -> "Local"
                        }
                    )
                }
            }
    }
    // Ephemeral flashes are removed before the filter and the interest ranking. Ranked posts are
    // matched back to moments by canonicalPostId, and any that match no moment are dropped.
    val feedMoments = localMoments
        .filterNot { it.isEphemeralFlash() }
        .filter { HomePresentation.matchesMoment(selectedFilter, it) }
        .let { moments ->
            val byId = moments.associateBy { it.id }
            InterestRecommendationEngine.rank(moments.map { it.toDiscoveryPost() }, recommendationContext)
                .mapNotNull { byId[it.canonicalPostId] }
        }
    // Needs are filtered but not ranked, so they keep the caller's order.
    val filteredNeeds = needCards.filter { HomePresentation.matchesNeed(selectedFilter, it) }
    // Active flashes from the moment list plus business stories. distinctBy keeps the first copy
    // of a repeated id, so a moment in both lists counts once and the localMoments copy wins.
    val storyMoments = (localMoments.filter { it.isActiveFlash() } + businessStories).distinctBy { it.id }
    val businessStoryIds = businessStories.map { it.id }.toSet()
    // One entry per author other than the current user, built from their story with the largest
    // createdOrder, so authors are ordered by most recent story. Stories by A at 5, B at 9 and A
    // at 7 give B then A, with A's entry built from the order-7 story. isBusiness depends only on
    // whether that newest story's id is among businessStories.
    val storyPeople = storyMoments
        .sortedByDescending { it.createdOrder }
        .distinctBy { it.authorId }
        .filter { it.authorId != currentUserId }
        .map { it.toHomeStoryAuthor(isBusiness = it.id in businessStoryIds) }
    // An author counts as viewed once every one of their stories has been seen.
    val viewedStatusIds = storyPeople
        .filter { author -> storyMoments.filter { it.authorId == author.uid }.all { it.id in viewedMomentIds } }
        .map { it.uid }
        .toSet()
    // Only the user and approved friends are excluded; people already requested stay in the row.
    val peopleNearby = people.filter { it.userId != currentUserId && it.userId !in approvedFriendIds }

    // Reads a one-time approximate location. Success hides the prompt and passes the location to
    // onUpdateResidentialCell, while a null result leaves the prompt up and only shows a message.
    val useApproximateLocation = {
        val location = ApproximateLocationHelper.getOneTimeApproximateLocation(context)
        if (location == null) {
            showMessage("Location is unavailable right now. Home keeps using your selected city.")
        } else {
            locationPromptDismissed = true
            onUpdateResidentialCell(location)
        }
    }
    // Replaces contactSuggestions with matches drawn from everyone but the user, given the friend
    // ids and a copy of the requested ids taken at call time. It runs only once the contacts
    // permission is granted or not needed.
    val loadContacts = {
        contactSuggestions = ContactDiscoveryHelper.loadLocalDemoMatches(
            context,
            people.filter { it.userId != currentUserId },
            approvedFriendIds,
            requestedPeopleIds.toSet(),
        )
    }
    // A refusal the system will not ask again for leads to the settings dialog.
    fun onPermissionResult(permission: AppPermission, granted: Boolean, onGranted: () -> Unit, deniedMessage: String) {
        // The activity is passed when the context is one, else null. Granted and
        // NotRequiredForDeviceVersion both run the action, PermanentlyDenied opens the settings
        // dialog, and every other state shows the denial message.
        when (PermissionCoordinator.stateFromRequestResult(context as? Activity, permission, granted)) {
            PermissionState.Granted, PermissionState.NotRequiredForDeviceVersion -> onGranted()
            PermissionState.PermanentlyDenied -> permanentlyDeniedPermission.value = permission
            else -> showMessage(deniedMessage)
        }
    }
    // Each launcher routes its boolean result to its own action and denial message through
    // onPermissionResult.
    val locationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPermissionResult(
            AppPermission.ApproximateLocation, granted, useApproximateLocation,
            "Location permission was denied. Home keeps using your selected city."
        )
    }
    val contactsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onPermissionResult(
            AppPermission.Contacts, granted, loadContacts,
            "Contacts permission was denied. You can still add people nearby."
        )
    }
    // Runs the action at once when the permission has no Android counterpart, meaning
    // androidPermission returns null, or is already granted. Otherwise it launches the system
    // request with the Android permission string, and that launcher's callback decides what
    // happens next.
    fun requestOrRun(permission: AppPermission, launcher: (String) -> Unit, onGranted: () -> Unit) {
        val androidPermission = PermissionCoordinator.androidPermission(permission)
        if (androidPermission == null || PermissionCoordinator.currentState(context, permission) == PermissionState.Granted) {
            onGranted()
        } else {
            launcher(androidPermission)
        }
    }
    // contactsWanted is set before the request, so if the user goes to settings instead, the
    // resume observer can still load contacts on return.
    val findContacts = {
        contactsWanted = true
        requestOrRun(AppPermission.Contacts, { contactsLauncher.launch(it) }, loadContacts)
    }
    // With no onAddFriend handler the user only gets a message and nothing is recorded. With one,
    // the request is sent first and then the person's id is added to requestedPeopleIds.
    val addFriend: (UserProfile) -> Unit = { person ->
        val send = onAddFriend
        if (send == null) {
            showMessage("Friend requests are unavailable right now.")
        } else {
            send(person)
            requestedPeopleIds.add(person.userId)
        }
    }
    // runCatching turns a failure to start the share chooser into a message instead of an
    // exception; the trailing Unit makes the lambda a () -> Unit.
    val invite = {
        runCatching { context.startActivity(Intent.createChooser(ContactDiscoveryHelper.inviteIntent(), "Invite a friend")) }
            .onFailure { showMessage("No sharing app is available on this device.") }
        Unit
    }
    val openStory: (HomeStoryAuthor) -> Unit = { openStoryAuthor = it }

    // Back from the system settings with contacts now allowed, the suggestions load at once.
    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the observer, created once per lifecycle owner, always call the
    // latest loadContacts and read the latest flag.
    val currentLoadContacts by rememberUpdatedState(loadContacts)
    // True only while contacts were asked for and no suggestions are loaded, so a resume after a
    // successful load does not reload them.
    val currentContactsWanted by rememberUpdatedState(contactsWanted && contactSuggestions.isEmpty())
    // Keyed on lifecycleOwner, so the observer is added again only if the owner changes.
    // LifecycleObserverDisposable's result serves as this effect's DisposableEffectResult.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && currentContactsWanted &&
                PermissionCoordinator.currentState(context, AppPermission.Contacts) == PermissionState.Granted
            ) {
                // The permission is rechecked here because the user may have granted it in
                // settings while away.
                currentLoadContacts()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Every item has a fixed string key or one derived from ids, so items keep their identity as
    // sections appear and disappear.
    LazyColumn(
        modifier = modifier.fillMaxSize().background(palette.canvas).testTag("home-feed"),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        item(key = "header") {
            // The header's two callbacks only set local flags that show the notifications dialog
            // and the create menu.
            EditorialHomeHeaderItem(currentUser, { showNotifications = true }, unreadCount, { showCreateMenu = true })
        }
        item(key = "shortcuts") {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item { AssistChip(onClick = onOpenMessages, label = { Text("Messages") }) }
                item { AssistChip(onClick = onOpenRequests, label = { Text("Requests") }) }
                item { AssistChip(onClick = onOpenProfile, label = { Text("Profile") }) }
            }
        }
        // Business accounts get a plain story row that starts with their own tile wired to
        // onCreateBusinessPost; other accounts get the Flash section instead.
        if (isBusinessAccount) {
            item(key = "stories") {
                LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    item { YourStoryItem(currentUser, onCreateBusinessPost) }
                    items(
                        storyPeople.size,
                        key = LocalStoriesKey({ it.uid }, storyPeople),
                        contentType = LocalStoriesContentType(::LocalStoriesNullContentType, storyPeople)
                    ) { index -> LocalStoriesItem(storyPeople, viewedStatusIds, openStory, index) }
                }
            }
        } else {
            item(
                key = "flash",
                content = editorialFlashSectionItem(
                    currentUser, storyPeople, storyMoments, viewedStatusIds, onCreateFlashStory, openStory, onOpenExplore
                )
            )
        }
        // Shown only until dismissed and only while the profile has no approximate latitude; a
        // successful location read also dismisses it.
        if (!locationPromptDismissed && currentUser.lastKnownApproxLatitude == null) {
            item(
                key = "location",
                content = editorialLocationPromptItem(
                    onUseLocation = {
                        requestOrRun(AppPermission.ApproximateLocation, { locationLauncher.launch(it) }, useApproximateLocation)
                    },
                    onNotNow = { locationPromptDismissed = true }
                )
            )
        }
        item(key = "city", content = editorialCitySectionItem(filteredBusinesses, onOpenLocalBusinesses, onBusinessAction, onBusinessDirections))
        item(key = "filters") {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Picking a chip writes selectedFilter, which recomputes the businesses,
                // recommendations, needs and moments above on the next recomposition.
                items(HomePresentation.filters.size, key = { HomePresentation.filters[it] }) { index ->
                    HomeFeedFilterItem(HomePresentation.filters[index], selectedFilter) { selectedFilter = it }
                }
            }
        }
        item(
            key = "businesses",
            content = editorialBusinessesItem(
                filteredBusinesses, savedBusinessIds, onOpenLocalBusinesses, onBusinessAction, onBusinessSave, onBusinessDirections, showMessage
            )
        )
        item(key = "callout") {
            // The callout's business button goes to posting for business accounts and to local
            // businesses for everyone else.
            EditorialHomeCalloutItem(
                onBusinessCta = if (isBusinessAccount) onCreateBusinessPost else onOpenLocalBusinesses,
                onSeeCitysNew = onOpenLocalBusinesses
            )
        }
        item(
            key = "recommendations",
            content = editorialRecommendationsItem(
                recommendedBusinesses, savedBusinessIds, onOpenExplore, onBusinessAction, onBusinessSave, onBusinessDirections, showMessage
            )
        )
        item(key = "friends-heading", content = editorialFriendsHeadingItem(onOpenExplore))
        item(key = "people") {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(
                    peopleNearby.size,
                    key = RecommendationKeyLookup({ it.userId }, peopleNearby),
                    contentType = RecommendationContentTypeLookup(NoItemKeyRecommendations, peopleNearby)
                ) { index -> RecommendationItemContent(peopleNearby, requestedPeopleIds, currentUser, addFriend)(this, index) }
                // Contact suggestions follow people nearby in the same row and share
                // requestedPeopleIds and addFriend with them.
                items(
                    contactSuggestions.size,
                    key = SuggestionKeyLookup({ it.id }, contactSuggestions),
                    contentType = SuggestionContentTypeLookup(NoItemKeySuggestions, contactSuggestions)
                ) { index -> SuggestionItemContent(contactSuggestions, requestedPeopleIds, addFriend, invite)(this, index) }
                // The last tile starts contact discovery while there are no suggestions. Once some
                // exist, it clears them and resets contactsWanted, so a later resume does not load
                // them back.
                item(key = "contacts-action") {
                    if (contactSuggestions.isEmpty()) {
                        Surface(
                            onClick = findContacts,
                            modifier = Modifier.width(148.dp),
                            shape = RoundedCornerShape(22.dp),
                            color = palette.greenSoft
                        ) {
                            Text("Find friends from contacts", modifier = Modifier.padding(16.dp), color = palette.ink)
                        }
                    } else {
                        ClearContactsItem {
                            contactSuggestions = emptyList()
                            contactsWanted = false
                        }(this)
                    }
                }
            }
        }
        // The needs heading and rows appear only when the filter leaves at least one need.
        if (filteredNeeds.isNotEmpty()) {
            item(key = "needs-heading") {
                EditorialSectionHeading("Open needs nearby", "Projects", onJoinOpenProjects, Modifier.padding(start = 16.dp, top = 20.dp, end = 12.dp))
            }
            // The "need-" prefix keeps these keys apart from the fixed section keys such as
            // "header".
            items(filteredNeeds.size, key = { "need-" + filteredNeeds[it].id }) { index ->
                val card = filteredNeeds[index]
                HomeNeedRow(
                    card = card,
                    currentUserId = currentUserId,
                    isOwn = card.creatorId == currentUserId,
                    requested = card.id in requestedNeedIds,
                    saved = card.id in savedNeedIds,
                    onCardAction = onCardAction,
                    onSaveAction = onSaveAction,
                    onDirectionsClick = onDirectionsClick,
                    onManageEventNeed = onManageEventNeed
                )
            }
        }
        item(key = "moments-heading") {
            EditorialSectionHeading("Local Flash", "Post", onCreateLocalFlash, Modifier.padding(start = 16.dp, top = 20.dp, end = 12.dp))
        }
        // The Local Flash heading stays even when no moment matches, followed by this message.
        if (feedMoments.isEmpty()) {
            item(key = "moments-empty") {
                Text("No Local Flash matches this filter yet.", modifier = Modifier.padding(16.dp), color = palette.muted)
            }
        }
        // Tapping replies on a moment sets commentsMoment, which opens the comments sheet below.
        items(
            feedMoments.size,
            key = { LocalMomentIdGetter(feedMoments[it]) },
            contentType = ItemContentTypeAt(NullItemKey, feedMoments)
        ) { index ->
            MomentItemContent(
                feedMoments, currentUserId, onMomentLike, onMomentSave, { commentsMoment = it },
                onMomentShare, onMomentDelete, onMomentReport, onMomentHide
            ).invoke(this, index)
        }
    }

    // Overlays sit outside the list and are composed only while their flag or value is set.
    if (showNotifications) {
        NotificationsDialog(
            notifications = notifications,
            unreadCount = unreadCount,
            onAction = onNotificationAction,
            onMarkAllRead = onMarkNotificationsRead,
            onDismiss = { showNotifications = false }
        )
    }
    if (showCreateMenu) {
        // Wraps an action so the menu closes first and the chosen action runs right after.
        val choose = { action: () -> Unit -> { showCreateMenu = false; action() } }
        AlertDialog(
            onDismissRequest = { showCreateMenu = false },
            confirmButton = { TextButton(onClick = { showCreateMenu = false }) { Text("Cancel") } },
            title = { Text("Create", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    TextButton(onClick = choose(onCreateLocalFlash)) { Text("Local Flash") }
                    TextButton(onClick = choose(onCreateFlashStory)) { Text("Flash Story") }
                    TextButton(onClick = choose(onCreateEvent)) { Text("Event") }
                    TextButton(onClick = choose(onCreateNeed)) { Text("Need") }
                    TextButton(onClick = choose(onOpenCreateGroup)) { Text("Group or club") }
                    // Business accounts and others reach the same callback; only the label
                    // differs.
                    TextButton(onClick = choose(onCreateBusinessPost)) { Text(if (isBusinessAccount) "Business post" else "Post") }
                }
            }
        )
    }
    // Both the dismiss request and Not now clear the denied permission, which closes this dialog.
    permanentlyDeniedPermission.value?.let { permission ->
        AlertDialog(
            onDismissRequest = { permanentlyDeniedPermission.value = null },
            confirmButton = { PermissionSettingsButton(context, permanentlyDeniedPermission) },
            dismissButton = { TextButton(onClick = { permanentlyDeniedPermission.value = null }) { Text("Not now") } },
            title = { Text("${PermissionCoordinator.label(permission)} is off") },
            text = { Text(PermissionCoordinator.explanation(permission) + " Turn it on in the app's settings.") }
        )
    }
    // Only comments whose momentId matches the open moment are passed in; submit returns whatever
    // onMomentCommentSubmit returns.
    commentsMoment?.let { moment ->
        LocalMomentCommentsSheet(
            moment = moment,
            comments = momentComments.filter { it.momentId == moment.id },
            onSubmit = { onMomentCommentSubmit(moment, it) },
            onDismiss = { commentsMoment = null }
        )
    }
    // The viewer gets the author's stories oldest first by createdOrder. Watching the full post
    // closes the viewer and opens that moment's comments sheet in one step.
    openStoryAuthor?.let { author ->
        LocalzFlashStoryViewer(
            profile = author,
            authorMoments = storyMoments.filter { it.authorId == author.uid }.sortedBy { it.createdOrder },
            currentUserId = currentUserId,
            onClose = { openStoryAuthor = null },
            onViewed = onOpenFlashReplies,
            onDeleteFlash = onMomentDelete,
            onLoadInsights = onOpenPostInsights,
            onWatchFullPost = {
                openStoryAuthor = null
                commentsMoment = it
            }
        )
    }
}

/**
 * One open need: the owner of an event need manages it; anyone else offers help once, or takes
 * the event need's own action (Apply; Full and Event Ended open nothing).
 */
@Composable
private fun HomeNeedRow(
    card: NeedCard,
    currentUserId: String,
    isOwn: Boolean,
    requested: Boolean,
    saved: Boolean,
    onCardAction: (NeedCard) -> Unit,
    onSaveAction: (NeedCard) -> Unit,
    onDirectionsClick: (NeedCard) -> Unit,
    onManageEventNeed: (NeedCard) -> Unit,
) {
    val palette = editorialHomePalette()
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
        shape = RoundedCornerShape(18.dp),
        color = palette.surface
    ) {
        Column(modifier = Modifier.padding(start = 14.dp, top = 10.dp, bottom = 6.dp)) {
            Row {
                Column(modifier = Modifier.weight(1f)) {
                    Text(card.title, color = palette.ink, fontWeight = FontWeight.Bold, fontFamily = HomeBodyFont)
                    // Joins the non-blank parts with " · ", so "Tools", a blank neighborhood and
                    // "Today" give "Tools · Today".
                    Text(
                        listOf(card.category, card.neighborhood, card.timeLabel).filter { it.isNotBlank() }.joinToString(" · "),
                        color = palette.muted,
                        fontFamily = HomeBodyFont
                    )
                }
                // The bookmark only reports the tap; the saved state comes back from the caller
                // through savedNeedIds.
                SaveBookmarkButton(saved, { onSaveAction(card) })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Owners of non-event needs get no action button, only Directions.
                when {
                    isOwn && card.type == NeedCardType.EVENT_NEED ->
                        Button(onClick = { onManageEventNeed(card) }) { Text("Manage") }
                    isOwn -> Unit
                    else -> NeedActionButton(card, currentUserId, requested, onCardAction)
                }
                TextButton(onClick = { onDirectionsClick(card) }) { Text("Directions") }
            }
        }
    }
}

/** A need's button for anyone but its poster: Offer help (once), or the event need's own action. */
@Composable
internal fun NeedActionButton(card: NeedCard, currentUserId: String, requested: Boolean, onClick: (NeedCard) -> Unit) {
    // action is the label eventPrimaryAction gives for this user; a blank label falls back to
    // Offer help.
    val action = card.eventPrimaryAction(currentUserId)
    // Disabled once requested or when the label is in closedEventActions, and after a request the
    // text reads Requested whatever the action.
    Button(onClick = { onClick(card) }, enabled = !requested && action !in closedEventActions) {
        Text(if (requested) "Requested" else action.ifBlank { "Offer help" })
    }
}
