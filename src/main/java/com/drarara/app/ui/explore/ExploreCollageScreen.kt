/*
 * Turns the nearby moments, business cards, events and need cards into one discovery list with
 * hidden ids removed. It ranks that list with the For You generator and engine, using a context
 * built from the recorded signals. A typed query starts a delayed public index search, whose
 * answers must pass a request tracker, and an on-device search runs over the same loaded lists.
 * The two are merged into people, clubs, businesses and posts, each deduplicated by id. The query
 * and tab are saved across recreation, and a non-null viewerPosts replaces the whole explore
 * content with the full-screen viewer, whose actions flow back as recommendation signals and
 * business analytics.
 */
package com.drarara.app.ui.explore

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import com.drarara.app.model.BusinessAnalyticsEventType
import com.drarara.app.model.BusinessAnalyticsSource
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.Club
import com.drarara.app.model.ClubRepository
import com.drarara.app.model.DiscoveryContentType
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.ForYouCandidateGenerator
import com.drarara.app.model.ForYouFeedPaginator
import com.drarara.app.model.ForYouRecommendationEngine
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.LatestSearchRequestTracker
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocationVisibility
import com.drarara.app.model.NeedCard
import com.drarara.app.model.PostLocation
import com.drarara.app.model.RecommendationAction
import com.drarara.app.model.RecommendationProfileBuilder
import com.drarara.app.model.RecommendationSignal
import com.drarara.app.model.SearchIndexType
import com.drarara.app.model.SearchResultGroup
import com.drarara.app.model.SmartSearchEngine
import com.drarara.app.model.UnifiedSearchContext
import com.drarara.app.model.UnifiedSearchRepository
import com.drarara.app.model.UnifiedSearchResponse
import com.drarara.app.model.UniversalSearchResult
import com.drarara.app.model.UserProfile
import com.drarara.app.model.UserRecommendationContext
import com.drarara.app.model.cleanSearchText
import com.drarara.app.model.eventPrimaryAction
import com.drarara.app.model.fuzzyContainsAny
import com.drarara.app.model.isEventNeed
import com.drarara.app.model.toClubOrNull
import com.drarara.app.model.toDiscoveryPost
import com.drarara.app.model.toDiscoveryPostOrNull
import com.drarara.app.model.toFriendPublicProfileOrNull
import com.drarara.app.model.toLocalSearchIndexEntry
import com.drarara.app.model.toSearchTokens
import com.drarara.app.platform.AppTelemetry
import kotlinx.coroutines.delay

/** A business's offer, place or post: what counts in the business's Stats. */
internal val DiscoveryPost.isBusinessContent: Boolean
    get() = type in listOf(DiscoveryContentType.Offer, DiscoveryContentType.Place, DiscoveryContentType.BusinessPost)

/**
 * The Explore tab: For You, People, Localz Flash and Places over the nearby content, ranked by the
 * For You engine from the recorded recommendation signals; a query searches the public index and
 * the loaded content; a post opens the full-screen viewer.
 */
@Composable
fun ExploreCollageScreen(
    needPosts: List<NeedCard>,
    businessPosts: List<BusinessCard>,
    momentPosts: List<LocalMoment>,
    groupNeeds: List<Club>,
    eventNeeds: List<LocalEvent>,
    currentUser: UserProfile,
    people: List<UserProfile>,
    approvedFriendIds: Set<String>,
    modifier: Modifier = Modifier,
    pendingFriendIds: Set<String>,
    hiddenPostIds: Set<String>,
    currentUserId: String,
    joinedClubIds: Set<String>,
    pendingClubRequestIds: Set<String>,
    friendRepository: FriendRepository?,
    clubRepository: ClubRepository?,
    unifiedSearchRepository: UnifiedSearchRepository,
    onJoinClub: (Club) -> Unit,
    onSend: (Club) -> Unit,
    showMessage: (String) -> Unit,
    onOpenConversation: (String) -> Unit,
    onOpenPublicProfile: (FriendPublicProfile) -> Unit,
    onOpenBusinessProfile: (com.drarara.app.model.SearchIndexEntry) -> Unit,
    onOpenEvent: (LocalEvent) -> Unit,
    onCommentAction: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    savedPostIds: Set<String>,
    onSaveAction: (DiscoveryPost) -> Unit,
    likedPostIds: Set<String>,
    onLikeAction: (DiscoveryPost) -> Unit,
    onBusinessEvent: (businessUid: String, contentId: String, BusinessAnalyticsEventType, BusinessAnalyticsSource) -> Unit,
    onShareAction: (DiscoveryPost) -> Unit,
    onOwnerHide: (DiscoveryPost) -> Unit,
    onOwnerDelete: (DiscoveryPost, onDeleted: () -> Unit) -> Unit,
    onDismissAction: (NeedCard) -> Unit,
    recommendationSignals: List<RecommendationSignal>,
    onRecommendationSignal: (RecommendationSignal) -> Unit,
    requestedSearchSession: Int,
) {
    // Every nearby item as a discovery post. canonicalPostId keeps the source id (moment, card).
    val allPosts = remember(needPosts, businessPosts, momentPosts, eventNeeds, hiddenPostIds) {
        (momentPosts.map { it.toDiscoveryPost() } +
            businessPosts.map { it.toDiscoveryPost() } +
            eventNeeds.map { it.toDiscoveryPost() } +
            needPosts.mapNotNull { card ->
                card.toLocalSearchIndexEntry().toDiscoveryPostOrNull()?.copy(
                    canonicalPostId = card.id,
                    location = PostLocation(card.centerLatitude, card.centerLongitude, "", null, LocationVisibility.Approximate, card.city, card.neighborhood),
                )
            })
            .filterNot { it.id in hiddenPostIds || it.canonicalPostId in hiddenPostIds }
    }
    // Copied into a read-only list. Remember keys compare lists by content through equals, so
    // ranking reruns only when the signals themselves change, not when a new list with the same
    // entries arrives.
    val signals = recommendationSignals.toList()
    // Candidate generation and ranking run again only when the posts, the signals, the user or the
    // friend set change; otherwise the previous ranking is reused across recompositions.
    val ranked = remember(allPosts, signals, currentUser, approvedFriendIds) {
        // Both affinity maps and both hidden sets are derived from the same signals. For example,
        // a NotInterested signal for content p1 puts p1 in hiddenContentIds, and a HideCreator
        // signal puts that signal's creatorUid in hiddenCreatorIds.
        val context = UserRecommendationContext(
            uid = currentUserId,
            city = currentUser.currentCity,
            neighborhood = currentUser.neighborhood,
            explicitInterests = currentUser.interests.toSet(),
            topicAffinities = RecommendationProfileBuilder.topicAffinities(signals),
            creatorAffinities = RecommendationProfileBuilder.creatorAffinities(signals),
            hiddenContentIds = signals.filter { it.action == RecommendationAction.NotInterested }.map { it.contentId }.toSet(),
            hiddenCreatorIds = signals.filter { it.action == RecommendationAction.HideCreator }.map { it.creatorUid }.toSet(),
            friendUids = approvedFriendIds,
        )
        // The same context is passed to both steps, so the generator's selection and the engine's
        // scoring see the same hidden sets and affinities.
        ForYouRecommendationEngine.rank(ForYouCandidateGenerator.generate(allPosts, context), context)
    }
    // Engine order is kept as is. The feed shows this list, and the viewer uses it as the tail
    // after a tapped post.
    val rankedPosts = ranked.map { it.candidate.post }
    // If two ranked entries shared a post id, associate keeps the later entry's reason text.
    val reasonByPostId = ranked.associate { it.candidate.post.id to it.reasonText }

    // Saved state, so a typed query survives configuration changes and state restoration.
    val queryState = rememberSaveable { mutableStateOf("") }
    // Reading the value here makes the composition, and the effects keyed on query, follow every
    // edit.
    val query = queryState.value
    // Starts on the first tab in ExplorePresentation.tabs and keeps the user's choice across
    // recreation.
    val selectedTab = rememberSaveable { mutableStateOf(ExplorePresentation.tabs.first()) }
    // Remembered so the same requester stays attached to the search field through recompositions.
    val searchFocusRequester = remember { FocusRequester() }
    // Null means the viewer is closed. Plain remember is not saved, so recreating the activity
    // closes an open viewer.
    val viewerPosts = remember { mutableStateOf<List<DiscoveryPost>?>(null) }

    // Each search request from elsewhere in the app focuses the search field.
    LaunchedEffect(requestedSearchSession) {
        // Zero means no search request. Each new session number restarts this effect, even if an
        // earlier one is still suspended.
        if (requestedSearchSession > 0) {
            // Closing the viewer lets the explore content, and with it the search field, compose
            // again.
            viewerPosts.value = null
            // The field is composed again only on the next frame when the viewer was open.
            withFrameNanos { }
            // Focus is requested only after the frame, once the field attached to this requester
            // exists.
            searchFocusRequester.requestFocus()
        }
    }

    // Public index search, after a short pause in typing; only the latest request's answer is kept.
    val searchTracker = remember { LatestSearchRequestTracker() }
    // True from the first keystroke of a non-blank query until an accepted result or error
    // arrives.
    val searchLoading = remember { mutableStateOf(false) }
    // Null while no answer has been accepted for the current query.
    val remoteResults = remember { mutableStateOf<UnifiedSearchResponse?>(null) }
    // A changed query cancels the previous run of this effect, including its delay. Typing faster
    // than 300 ms therefore sends only the last query.
    LaunchedEffect(query) {
        // Cleared first so results for an older query are never shown under the new one.
        remoteResults.value = null
        // The loading flag is already on during the pause, so the spinner appears before the
        // request goes out.
        searchLoading.value = query.isNotBlank()
        // A blank query ends here with loading off and no results, and no request is made.
        if (query.isBlank()) return@LaunchedEffect
        delay(300)
        // The token is taken only after the pause, so only queries that survived the debounce are
        // tracked.
        val token = searchTracker.next(query)
        unifiedSearchRepository.search(
            query = query,
            context = UnifiedSearchContext(
                currentUid = currentUserId,
                city = currentUser.currentCity,
                neighborhood = currentUser.neighborhood,
                friendUids = approvedFriendIds,
                pendingFriendUids = pendingFriendIds,
            ),
            onResult = { response ->
                if (searchTracker.accepts(token, queryState.value)) {
                    // Only answers the tracker accepts, for the latest token and the query still
                    // in the field, are counted.
                    AppTelemetry.searchCompleted(response.allResults.size)
                    // Each business among the results counts once for this search.
                    response.allResults.map { it.businessUid }.filter { it.isNotBlank() }.distinct()
                        .forEach { onBusinessEvent(it, "", BusinessAnalyticsEventType.SearchImpression, BusinessAnalyticsSource.Search) }
                    // This is stored only if the callback arrives after the effect has moved on;
                    // the accepts check above is what discards stale answers.
                    remoteResults.value = response
                    // Loading ends only here or on an accepted error. An ignored stale answer
                    // leaves the flag as the newer query set it.
                    searchLoading.value = false
                }
            },
            onError = { message ->
                if (searchTracker.accepts(token, queryState.value)) {
                    // On error, remoteResults stays null, so only local results are shown for this
                    // query.
                    searchLoading.value = false
                    // Only the error for the current query is shown; errors from superseded
                    // requests are dropped.
                    showMessage(message)
                }
            },
        )
    }
    // The loaded content searched on the device, joined with the index results.
    val localResults = remember(query, allPosts, people, groupNeeds, currentUser) {
        // Each token keeps the part after its last '@', and tokens of one character are dropped.
        // For example, "@anna" becomes "anna" and a lone "k" is removed.
        val queryWords = toSearchTokens(query).map { it.substringAfterLast('@') }.filter { it.length > 1 }
        // Runs over the raw loaded lists rather than allPosts. Its grouped results are flattened
        // into one list and then filtered by the query words.
        SmartSearchEngine.search(
            query = query,
            currentUser = currentUser,
            people = people,
            moments = momentPosts,
            needCards = needPosts,
            clubs = groupNeeds,
            businesses = businessPosts,
            acceptedFriendIds = approvedFriendIds,
            hiddenContentIds = hiddenPostIds,
            joinedClubIds = joinedClubIds,
            pendingClubRequestIds = pendingClubRequestIds,
        ).groupedResults.values.flatten()
            // Proximity alone scores a result too; only those holding a word of the query are shown.
            .filter { result -> fuzzyContainsAny(cleanSearchText(result.searchableText), queryWords) }
    }
    // Empty while no answer has been accepted, whether the search is pending, failed or the query
    // is blank.
    val remote = remoteResults.value?.allResults.orEmpty()
    // Local results point at source ids, so posts are looked up by canonicalPostId. If two posts
    // shared one, the later one wins.
    val postsBySource = allPosts.associateBy { it.canonicalPostId }
    // Remote profiles come first, so on a duplicate uid distinctBy keeps the index profile over
    // the local suggestion.
    val searchPeople = (remote.mapNotNull { it.toFriendPublicProfileOrNull() } +
        localResults.filterIsInstance<UniversalSearchResult.PersonResult>()
            .mapNotNull { result -> people.firstOrNull { it.userId == result.userId }?.toExploreSuggestion() })
        .distinctBy { it.uid }
    // Local clubs come first here, so the loaded Club wins over an index copy with the same id.
    val searchClubs = (localResults.filterIsInstance<UniversalSearchResult.ClubResult>()
        .mapNotNull { result -> groupNeeds.firstOrNull { it.id == result.clubId } } +
        remote.mapNotNull { it.toClubOrNull() })
        .distinctBy { it.id }
    // Only index entries of type Business or Place count here. They are excluded from searchPosts
    // below so none is shown twice.
    val searchBusinesses = remote.filter { it.type == SearchIndexType.Business || it.type == SearchIndexType.Place }
    // A local result id is looked up by what follows its first '-'. For example, "moment-abc"
    // finds the post with source id "abc", and an id without '-' is looked up whole. Local posts
    // precede remote ones, so they win on a duplicate id.
    val searchPosts = (localResults.filter { it.resultType != SearchResultGroup.People && it.resultType != SearchResultGroup.Clubs }
        .mapNotNull { result -> postsBySource[result.id.substringAfter('-')] } +
        remote.filterNot { it in searchBusinesses }.mapNotNull { it.toDiscoveryPostOrNull() })
        .distinctBy { it.id }

    // A save can match either the post id or its source id.
    val isPostSaved: (DiscoveryPost) -> Boolean = { it.id in savedPostIds || it.canonicalPostId in savedPostIds }
    // contentType is the enum name in lower case; for example, a post of type Offer gives "offer".
    fun signal(post: DiscoveryPost, action: RecommendationAction) = RecommendationSignal(
        uid = currentUserId,
        contentId = post.id,
        contentType = post.type.name.lowercase(),
        creatorUid = post.ownerUid,
        tags = post.tags,
        action = action,
    )
    // A business's offer, place or post acted on in the viewer counts in its Stats.
    fun businessEvent(post: DiscoveryPost, eventType: BusinessAnalyticsEventType) {
        // Only the Offer, Place and BusinessPost types are reported; other post types send no
        // event.
        if (post.isBusinessContent) {
            // The post owner stands for the business, and the source id identifies the content.
            onBusinessEvent(post.ownerUid, post.canonicalPostId, eventType, BusinessAnalyticsSource.Explore)
        }
    }
    // While the viewer list is set, only the viewer is composed; the explore content below is
    // skipped.
    val openViewer = viewerPosts.value
    if (openViewer != null) {
        // Registered only while the viewer is open, so Back closes the viewer before it can leave
        // the screen.
        BackHandler { viewerPosts.value = null }
        // A new paginator is built for each new viewer list, keying posts by their id.
        val paginator = remember(openViewer) { ForYouFeedPaginator(openViewer, { post: DiscoveryPost -> post.id }) }
        // The state is seeded from the paginator and must be reassigned after each paginator
        // change, as the delete path does.
        val visiblePosts = remember(paginator) { mutableStateOf(paginator.visibleItems) }
        // The immersive viewer is drawn on black.
        Box(modifier.background(Color.Black)) {
            // The call returns a composable lambda, which the trailing () invokes at once.
            CanonicalPostViewerContent(
                visiblePosts = visiblePosts,
                paginator = paginator,
                onBack = { viewerPosts.value = null },
                reasonByPostId = reasonByPostId,
                // The session's like of the post's source, shared with Home.
                isLiked = { it.canonicalPostId in likedPostIds },
                isSaved = isPostSaved,
                // A need, or an event need, reads as on Home (its organiser's Manage); a real event, View event.
                eventActionLabel = { post ->
                    val need = needPosts.firstOrNull { it.id == post.canonicalPostId }
                    when {
                        // The organiser of an event need gets Manage, as on Home.
                        need != null && need.isEventNeed() && need.creatorId == currentUserId -> "Manage"
                        // Any other need takes its label from eventPrimaryAction for the current
                        // user.
                        need != null -> need.eventPrimaryAction(currentUserId)
                        // A real event gets View event; every other post gets an empty label.
                        post.type == DiscoveryContentType.Event -> "View event"
                        else -> ""
                    }
                },
                onLikeClick = { post ->
                    if (post.canonicalPostId !in likedPostIds) businessEvent(post, if (post.type == DiscoveryContentType.Offer) BusinessAnalyticsEventType.OfferLike else BusinessAnalyticsEventType.PostLike)
                    onLikeAction(post)
                },
                onSaveClick = onSaveAction,
                onShareClick = onShareAction,
                onCreatorClick = { post ->
                    val business = businessPosts.firstOrNull { it.id == post.canonicalPostId }
                    if (business != null) {
                        // A post whose source is a loaded business card opens that business's
                        // profile through its search entry.
                        onOpenBusinessProfile(business.toLocalSearchIndexEntry())
                    } else {
                        // Otherwise the owner's loaded profile is used, or else a personal profile
                        // assembled from the post's owner fields.
                        onOpenPublicProfile(
                            people.firstOrNull { it.userId == post.ownerUid }?.toExploreSuggestion() ?: FriendPublicProfile(
                                uid = post.ownerUid,
                                displayName = post.ownerName,
                                username = post.ownerUsernameOrHandle,
                                avatar = post.ownerAvatar,
                                city = post.city,
                                neighborhood = post.neighborhood,
                                accountType = "personal",
                            )
                        )
                    }
                },
                onMessageClick = onCommentAction,
                onDirectionsClick = onDirectionsClick,
                onEventAction = { post ->
                    eventNeeds.firstOrNull { it.toDiscoveryPost().id == post.id }?.let(onOpenEvent)
                    needPosts.firstOrNull { it.id == post.canonicalPostId }?.let(onDismissAction)
                },
                onEngagementSummary = { post, summary ->
                    businessEvent(post, BusinessAnalyticsEventType.OfferView)
                    onRecommendationSignal(
                        signal(post, summary.action).copy(
                            watchDurationMillis = summary.activeDurationMillis,
                            mediaDurationMillis = summary.mediaDurationMillis,
                            completionRatio = summary.completionRatio,
                        )
                    )
                },
                onNotInterested = { post -> onRecommendationSignal(signal(post, RecommendationAction.NotInterested)) },
                onHideCreator = { post -> onRecommendationSignal(signal(post, RecommendationAction.HideCreator)) },
                currentUserId = currentUserId,
                onOwnerDetails = { post -> showMessage("${post.likeCount} likes · ${post.replyCount} replies · ${post.saveCount} saves") },
                onOwnerHide = onOwnerHide,
                // A deleted post leaves the viewer, which closes once it has none.
                onOwnerDelete = { post ->
                    onOwnerDelete(post) {
                        // These steps run only when the caller invokes the completion, so a failed
                        // delete leaves the viewer unchanged.
                        paginator.remove(post.id)
                        // The paginator is not observable state, so the visible list is copied
                        // back by hand.
                        visiblePosts.value = paginator.visibleItems
                        // If the last post is removed, the viewer closes and the explore content
                        // returns.
                        if (paginator.visibleItems.isEmpty()) viewerPosts.value = null
                    }
                },
                style = CanonicalViewerStyle.Immersive,
            )()
        }
        // Returns early so that the viewer and the explore content never compose in the same
        // frame.
        return
    }

    // The tapped post is shown first, followed by the ranked feed without it. For example, ranked
    // [A, B, C] and a tap on B give [B, A, C], and a search post that was not ranked still leads.
    val openPost: (DiscoveryPost) -> Unit = { post ->
        viewerPosts.value = listOf(post) + rankedPosts.filterNot { it.id == post.id }
    }
    // Descendants that read LocalEditorialExplorePalette, such as the preview note, get the light
    // palette, and plain text defaults to its ink color.
    CompositionLocalProvider(
        LocalEditorialExplorePalette provides EditorialExploreLightPalette,
        LocalContentColor provides EditorialExploreLightPalette.ink,
    ) {
        // Like the viewer, this returns a composable lambda that the trailing () invokes
        // immediately.
        EditorialExploreContentLambda(
            modifier = modifier,
            palette = EditorialExploreLightPalette,
            query = query,
            onQueryChange = { queryState.value = it },
            userProfile = currentUser,
            searchFocusRequester = searchFocusRequester,
            selectedTab = selectedTab.value,
            onTabSelected = { selectedTab.value = it },
            searchLoading = searchLoading.value,
            searchPeople = searchPeople,
            searchClubs = searchClubs,
            searchBusinesses = searchBusinesses,
            searchPosts = searchPosts,
            currentUserId = currentUserId,
            ownProfileIsPrivate = currentUser.profilePrivacy.equals("Private", ignoreCase = true),
            friendRepository = friendRepository,
            joinedClubIds = joinedClubIds,
            pendingClubRequestIds = pendingClubRequestIds,
            onPersonClick = onOpenPublicProfile,
            onMessage = showMessage,
            onOpenConversation = onOpenConversation,
            onClubClick = onSend,
            onClubAction = onJoinClub,
            onBusinessClick = onOpenBusinessProfile,
            onPostClick = openPost,
            onDirectionsClick = onDirectionsClick,
            isPostSaved = isPostSaved,
            onSavePost = onSaveAction,
            suggestedPeople = people,
            onSuggestedPersonClick = onOpenPublicProfile,
            rankedPosts = rankedPosts,
        )()
    }
}
