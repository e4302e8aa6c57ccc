package com.drarara.app.ui.explore

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.ForYouFeedPaginator
import com.drarara.app.model.MediaEngagementSummary
import com.drarara.app.model.MediaEngagementTracker
import com.drarara.app.model.closedEventActions

/** Grows the viewer's list when the current page nears the end of what is loaded. */
internal fun loadMore(
    paginator: ForYouFeedPaginator<DiscoveryPost>,
    pagerState: PagerState,
    visiblePosts: MutableState<List<DiscoveryPost>>,
) = VisiblePostsUpdater(paginator, pagerState, visiblePosts).update()

internal fun canonicalPostPage(
    pagerState: PagerState,
    reasonByPostId: Map<String, String>,
    isLiked: (DiscoveryPost) -> Boolean,
    isSaved: (DiscoveryPost) -> Boolean,
    eventActionLabel: (DiscoveryPost) -> String,
    onLikeClick: (DiscoveryPost) -> Unit,
    onSaveClick: (DiscoveryPost) -> Unit,
    onShareClick: (DiscoveryPost) -> Unit,
    onCreatorClick: (DiscoveryPost) -> Unit,
    onMessageClick: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    onEventAction: (DiscoveryPost) -> Unit,
    onEngagementSummary: (DiscoveryPost, MediaEngagementSummary) -> Unit,
    onNotInterested: (DiscoveryPost) -> Unit,
    paginator: ForYouFeedPaginator<DiscoveryPost>,
    visiblePosts: MutableState<List<DiscoveryPost>>,
    onHideCreator: (DiscoveryPost) -> Unit,
    currentUserId: String,
    onOwnerDetails: (DiscoveryPost) -> Unit,
    onOwnerHide: (DiscoveryPost) -> Unit,
    onOwnerDelete: (DiscoveryPost) -> Unit,
    onBack: () -> Unit,
    style: CanonicalViewerStyle,
): @Composable PagerScope.(Int) -> Unit {
    val page = PostPagerContent(
        pagerState, reasonByPostId, isLiked, isSaved, eventActionLabel, onLikeClick, onSaveClick, onShareClick,
        onCreatorClick, onMessageClick, onDirectionsClick, onEventAction, onEngagementSummary, onNotInterested,
        paginator, visiblePosts, onHideCreator, currentUserId, onOwnerDetails, onOwnerHide, onOwnerDelete, onBack, style,
    )
    return { index -> page(this, index) }
}

/**
 * One full-screen post of the viewer. While it is the current page its viewing time is tracked,
 * and the summary is reported when it stops being current.
 */
@Composable
internal fun ExploreViewerPage(
    post: DiscoveryPost,
    isCurrent: Boolean,
    index: Int,
    totalPosts: Int,
    reason: String,
    liked: Boolean,
    saved: Boolean,
    eventActionLabel: String,
    onLike: () -> Unit,
    onSave: () -> Unit,
    onShare: () -> Unit,
    onCreator: () -> Unit,
    onMessage: () -> Unit,
    onDirections: () -> Unit,
    onEvent: () -> Unit,
    onMediaEngagementSummary: (MediaEngagementSummary) -> Unit,
    onNotInterested: () -> Unit,
    onHideCreator: () -> Unit,
    isOwner: Boolean,
    onOwnerDetails: () -> Unit,
    onOwnerHide: () -> Unit,
    onOwnerDelete: () -> Unit,
    showAllCaughtUp: Boolean,
    onBack: () -> Unit,
    style: CanonicalViewerStyle,
    modifier: Modifier = Modifier,
) {
    val engagementTracker = remember(post.id) { mutableStateOf(MediaEngagementTracker(post.mediaDurationMillis)) }
    DisposableEffect(isCurrent, post.id) {
        if (isCurrent) engagementTracker.value.resume(System.currentTimeMillis())
        ExploreViewerPageOnDispose(isCurrent, onMediaEngagementSummary, post, engagementTracker)
    }
    val showMoreMenu = remember { mutableStateOf(false) }
    Box(modifier.background(Color.Black)) {
        Image(
            painter = painterResource(explorePostImage(post, index)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.55f,
        )
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = onBack) { Text("Back", color = Color.White) }
            Text(
                text = if (style == CanonicalViewerStyle.Immersive) "${index + 1} / $totalPosts" else post.type.label,
                modifier = Modifier.weight(1f),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 12.sp,
            )
            Box {
                TextButton(onClick = { showMoreMenu.value = true }) { Text("More", color = Color.White) }
                DropdownMenu(
                    expanded = showMoreMenu.value,
                    onDismissRequest = { showMoreMenu.value = false },
                ) {
                    ExploreViewerPageDropdownMenu(
                        isOwner, showMoreMenu, onOwnerDetails, onOwnerHide, onOwnerDelete, onNotInterested, onHideCreator,
                    )(this)
                }
            }
        }
        Column(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Surface(shape = RoundedCornerShape(50), color = Color.White.copy(alpha = 0.18f)) {
                Text(reason, Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = Color.White, fontSize = 11.sp)
            }
            Text(
                text = post.ownerName,
                modifier = Modifier.clickable(onClick = onCreator),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            Text(post.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            if (post.caption.isNotBlank()) Text(post.caption, color = Color.White.copy(alpha = 0.85f), maxLines = 4)
            Text(
                listOf(post.neighborhood, post.city).filter { it.isNotBlank() }.joinToString(", "),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 12.sp,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = onLike) { Text(if (liked) "Liked" else "Like", color = Color.White) }
                TextButton(onClick = onSave) { Text(if (saved) "Saved" else "Save", color = Color.White) }
                TextButton(onClick = onShare) { Text("Share", color = Color.White) }
                TextButton(onClick = onMessage) { Text("Reply", color = Color.White) }
                TextButton(onClick = onDirections) { Text("Directions", color = Color.White) }
            }
            if (eventActionLabel.isNotBlank()) {
                val eventActionOpen = eventActionLabel !in closedEventActions
                // A closed event's button is dimmed, as a disabled one is on Home.
                TextButton(onClick = onEvent, enabled = eventActionOpen) { Text(eventActionLabel, color = if (eventActionOpen) Color.White else Color.White.copy(alpha = 0.5f)) }
            }
            if (showAllCaughtUp) {
                Text("You’re all caught up", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
            }
        }
    }
}
