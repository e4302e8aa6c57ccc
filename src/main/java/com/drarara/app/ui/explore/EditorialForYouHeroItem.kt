/*
 * Wraps the featured post's hero card as a lazy-list item. Both callbacks receive the same
 * featured post.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.DiscoveryPost

internal class EditorialForYouHeroItem(
    private val featured: DiscoveryPost,
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val onDirectionsClick: (DiscoveryPost) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        scope.run {
            // A tap on the card goes to onPostClick, and the card's location action goes to
            // onDirectionsClick.
            EditorialHeroCard(
                post = featured,
                onClick = { onPostClick(featured) },
                onLocation = { onDirectionsClick(featured) },
            )
        }
    }
}
