package com.drarara.app.ui.explore

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.ForYouFeedPaginator

/** Reports the current page to the paginator and refreshes the visible posts when it changes them. */
class VisiblePostsUpdater(
    private val paginator: ForYouFeedPaginator<DiscoveryPost>,
    private val pagerState: PagerState,
    private val visiblePosts: MutableState<List<DiscoveryPost>>,
) {
    /**
     * Writes the visible list only when onVisibleIndex reports a change, so unchanged pages cause
     * no state write.
     */
    fun update() {
        if (paginator.onVisibleIndex(pagerState.currentPage)) {
            visiblePosts.value = paginator.visibleItems
        }
    }
}
