/*
 * Adds an EditorialPostGrid of at most twelve posts to a lazy list as one item.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyListScope
import com.drarara.app.model.DiscoveryPost

internal fun LazyListScope.PlacesGrid(
    posts: List<DiscoveryPost>,
    onPostClick: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    isPostSaved: (DiscoveryPost) -> Boolean,
    onSavePost: (DiscoveryPost) -> Unit,
) {
    // The whole grid is a single lazy item, so its posts are not composed one by one.
    item {
        EditorialPostGrid(
            posts = posts.take(12),
            onPostClick = onPostClick,
            onDirectionsClick = onDirectionsClick,
            isPostSaved = isPostSaved,
            onSavePost = onSavePost,
        )
    }
}
