/*
 * Shows the given posts in an EditorialPostGrid, passing the list and all four post callbacks
 * through unchanged.
 */
package com.drarara.app.ui.explore

import androidx.compose.runtime.Composable
import com.drarara.app.model.DiscoveryPost

@Composable
internal fun EditorialForYouPostGridItem(
    more: List<DiscoveryPost>,
    onPostClick: (DiscoveryPost) -> Unit,
    onDirectionsClick: (DiscoveryPost) -> Unit,
    isPostSaved: (DiscoveryPost) -> Boolean,
    onSavePost: (DiscoveryPost) -> Unit,
) {
    // The parameter named more becomes the grid's posts.
    EditorialPostGrid(
        posts = more,
        onPostClick = onPostClick,
        onDirectionsClick = onDirectionsClick,
        isPostSaved = isPostSaved,
        onSavePost = onSavePost,
    )
}
