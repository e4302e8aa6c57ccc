/*
 * Ends engagement tracking when the viewer page's effect is disposed. If the page was active, the
 * tracker is paused, its summary is reported, and the shared state gets a fresh tracker sized to
 * the post's media duration; an inactive page changes nothing.
 */
package com.drarara.app.ui.explore

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.drarara.app.model.DiscoveryPost
import com.drarara.app.model.MediaEngagementSummary
import com.drarara.app.model.MediaEngagementTracker

class ExploreViewerPageOnDispose(
    private val isActive: Boolean,
    private val onEngagementSummary: (MediaEngagementSummary) -> Unit,
    private val post: DiscoveryPost,
    private val engagementTracker: MutableState<MediaEngagementTracker>,
) : DisposableEffectResult
{
    override fun dispose() {
        if (isActive) {
        engagementTracker.value.pause(System.currentTimeMillis())
        onEngagementSummary(
        engagementTracker.value.summary(System.currentTimeMillis()),
        )
        engagementTracker.value = MediaEngagementTracker(post.mediaDurationMillis)
    }
    }
}
