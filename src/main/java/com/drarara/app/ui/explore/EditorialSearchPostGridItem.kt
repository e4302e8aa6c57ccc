/*
 * Draws the whole post grid as a single lazy list item. It hands the posts, along with their
 * click, directions and save callbacks, to EditorialPostGrid.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.DiscoveryPost

internal class EditorialSearchPostGridItem(
    private val posts: List<DiscoveryPost>,
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val onDirectionsClick: (DiscoveryPost) -> Unit,
    private val isPostSaved: (DiscoveryPost) -> Boolean,
    private val onSavePost: (DiscoveryPost) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // take(12) limits the grid to the first 12 posts. A shorter list, including an empty one,
        // is passed whole.
        EditorialPostGrid(
            posts = posts.take(12),
            onPostClick = onPostClick,
            onDirectionsClick = onDirectionsClick,
            isPostSaved = isPostSaved,
            onSavePost = onSavePost
        )
    }
}
