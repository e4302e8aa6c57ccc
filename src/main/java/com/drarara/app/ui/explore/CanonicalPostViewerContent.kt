/*
 * Shows a full-screen viewer that swipes vertically through a mutable list of discovery posts, or
 * an empty-state panel with a back button when the list is empty. The class captures all state and
 * callbacks once, and its invoke composable reads visiblePosts as it draws, so writes to that
 * MutableState switch between the two branches and resize the pager. While posts exist, a pager
 * state tracks the current page, an effect hands the paginator, pager state and list to loadMore,
 * and canonicalPostPage builds the content of each page from every callback, the paginator, the
 * list and the style.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.ForYouFeedPaginator
import com.drarara.app.model.MediaEngagementSummary

/**
 * Keeps no state of its own beyond the constructor values; every callback is passed straight to
 * canonicalPostPage, and onBack is also wired to the empty-state button.
 */
internal class CanonicalPostViewerContent(
    private val visiblePosts: MutableState<List<DiscoveryPost>>,
    private val paginator: ForYouFeedPaginator<DiscoveryPost>,
    private val onBack: () -> Unit,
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
    private val onHideCreator: (DiscoveryPost) -> Unit,
    private val currentUserId: String,
    private val onOwnerDetails: (DiscoveryPost) -> Unit,
    private val onOwnerHide: (DiscoveryPost) -> Unit,
    private val onOwnerDelete: (DiscoveryPost) -> Unit,
    private val style: CanonicalViewerStyle
) {
    @Composable
    operator fun invoke() {
        // Reading value during composition subscribes this function to the list, so a later change
        // between empty and non-empty swaps the panel and the pager.
        if (visiblePosts.value.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Local Discovery View",
                        color = Color.White,
                        fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(
                        text = "No local content is available yet.",
                        color = Color.White.copy(alpha = 0.72f)
                    )
                    TextButton(onClick = onBack) { Text("Back") }
                }
            }
        } else {
            // pageCount is a lambda that reads the state, so posts added to the list become new
            // pages without rebuilding the pager state. When the list becomes empty this branch
            // leaves composition and the remembered state is dropped, so a refilled list starts
            // again at page 0.
            val pagerState = rememberPagerState(
                initialPage = 0,
                initialPageOffsetFraction = 0f,
                pageCount = { visiblePosts.value.size }
            )

            // Re-runs whenever the current page or the number of loaded posts changes
            LaunchedEffect(pagerState.currentPage, visiblePosts.value.size) {
                // A change to either key cancels the running call and starts a new one. For
                // example, swiping from page 3 to page 4 with 10 posts loaded restarts it with
                // currentPage 4.
                loadMore(paginator, pagerState, visiblePosts)
            }

            // PageSize.Fill makes each post fill the whole viewport, so exactly one post is on
            // screen once scrolling settles.
            VerticalPager(
                modifier = Modifier.fillMaxSize(),
                state = pagerState,
                pageSize = PageSize.Fill,
                pageContent = canonicalPostPage(pagerState, reasonByPostId, isLiked, isSaved, eventActionLabel, onLikeClick, onSaveClick, onShareClick, onCreatorClick, onMessageClick, onDirectionsClick, onEventAction, onEngagementSummary, onNotInterested, paginator, visiblePosts, onHideCreator, currentUserId, onOwnerDetails, onOwnerHide, onOwnerDelete, onBack, style)
            )
        }
    }
}
