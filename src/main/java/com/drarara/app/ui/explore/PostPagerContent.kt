/*
 * Renders one page of the explore viewer. The class is itself a composable function of pager scope
 * and page index, so it can be handed to a pager as its page content. For each index it reads the
 * post from the shared visiblePosts state and passes ExploreViewerPage callbacks with that post
 * already bound. The not-interested and hide-creator actions first remove items from the paginator
 * and then copy its visibleItems back into visiblePosts, which keeps the pager's list and the
 * paginator in step.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.ForYouFeedPaginator
import com.drarara.app.model.MediaEngagementSummary

/** The actual pager page composable */
class PostPagerContent(
    private val pagerState: PagerState,
    private val reasonByPostId: Map<String, String>,
    private val isLiked: (DiscoveryPost) -> Boolean,
    private val isSaved: (DiscoveryPost) -> Boolean,
    private val eventActionLabel: (DiscoveryPost) -> String,
    private val onLikeClick: (DiscoveryPost) -> Unit,
    private val onSaveClick: (DiscoveryPost) -> Unit,
    private val onShareClick: (DiscoveryPost) -> Unit,
    private val onCreatorClick: (DiscoveryPost) -> Unit,
    private val onMessageClick: (DiscoveryPost) -> Unit,
    private val onDirectionsClick: (DiscoveryPost) -> Unit,
    private val onEventAction: (DiscoveryPost) -> Unit,
    private val onEngagementSummary: (DiscoveryPost, MediaEngagementSummary) -> Unit,
    private val onNotInterested: (DiscoveryPost) -> Unit,
    private val paginator: ForYouFeedPaginator<DiscoveryPost>,
    private val visiblePosts: MutableState<List<DiscoveryPost>>,
    private val onHideCreator: (DiscoveryPost) -> Unit,
    private val currentUserId: String,
    private val onOwnerDetails: (DiscoveryPost) -> Unit,
    private val onOwnerHide: (DiscoveryPost) -> Unit,
    private val onOwnerDelete: (DiscoveryPost) -> Unit,
    private val onBack: () -> Unit,
    private val style: CanonicalViewerStyle,
) : @Composable (PagerScope, Int) -> Unit {

    /**
     * Each callback is built inside remember, keyed on both the outer callback and the post. A
     * recomposition with the same post reuses the same lambda objects, while a different post at
     * this index gets fresh ones bound to it.
     */
    @Composable
    override fun invoke(pagerScope: PagerScope, index: Int) {
        // The index is assumed to lie inside the current list. If the list shrinks and a stale
        // index is composed, the lookup throws IndexOutOfBoundsException.
        val post = visiblePosts.value[index]
        // Only the page the pager reports as currentPage is current; neighbouring pages composed
        // alongside it get false.
        val isCurrent = pagerState.currentPage == index
        // The ownership check requires a non-blank currentUserId, so a blank id never matches a
        // blank ownerUid. Hide-creator collects all visible ids with the same ownerUid, removes
        // each from the paginator, then refreshes once. The caught-up banner needs both
        // conditions: with 5 posts and hasMore false, only index 4 shows it.
        ExploreViewerPage(
            post = post, isCurrent = isCurrent, index = index,
            totalPosts = visiblePosts.value.size,
            reason = reasonByPostId[post.id] ?: "Fresh local content",
            liked = isLiked(post), saved = isSaved(post),
            eventActionLabel = eventActionLabel(post),
            onLike = remember(onLikeClick, post) { { onLikeClick(post) } },
            onSave = remember(onSaveClick, post) { { onSaveClick(post) } },
            onShare = remember(onShareClick, post) { { onShareClick(post) } },
            onCreator = remember(onCreatorClick, post) { { onCreatorClick(post) } },
            onMessage = remember(onMessageClick, post) { { onMessageClick(post) } },
            onDirections = remember(onDirectionsClick, post) { { onDirectionsClick(post) } },
            onEvent = remember(onEventAction, post) { { onEventAction(post) } },
            onMediaEngagementSummary = remember(onEngagementSummary, post) {
                { summary -> onEngagementSummary(post, summary) }
            },
            onNotInterested = remember(onNotInterested, post, paginator, visiblePosts) {
                { onNotInterested(post); paginator.remove(post.id); visiblePosts.value = paginator.visibleItems }
            },
            onHideCreator = remember(onHideCreator, post, visiblePosts, paginator) {
                { onHideCreator(post); visiblePosts.value.filter { it.ownerUid == post.ownerUid }.map { it.id }.forEach { paginator.remove(it) }; visiblePosts.value = paginator.visibleItems }
            },
            isOwner = currentUserId.isNotBlank() && post.ownerUid == currentUserId,
            onOwnerDetails = remember(onOwnerDetails, post) { { onOwnerDetails(post) } },
            onOwnerHide = remember(onOwnerHide, post) { { onOwnerHide(post) } },
            onOwnerDelete = remember(onOwnerDelete, post) { { onOwnerDelete(post) } },
            showAllCaughtUp = !paginator.hasMore && index == visiblePosts.value.lastIndex,
            onBack = onBack, style = style, modifier = Modifier.fillMaxSize(),
        )
    }
}
