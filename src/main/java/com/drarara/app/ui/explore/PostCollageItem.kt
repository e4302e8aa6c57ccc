/*
 * Renders one lazy-list row as a wide collage card at a fixed 196.dp height, reporting clicks
 * through onPostClick.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.CollageCardSize
import com.drarara.app.model.DiscoveryPost

class PostCollageItem(
    private val items: List<DiscoveryPost>,
    private val onPostClick: (DiscoveryPost) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index comes from the lazy list and must lie within items, or the lookup throws. The
        // copy changes only cardSize and leaves every other field as it was.
        val post = items[index]
        // The card is shown wide, but the click reports the original post.
        ExploreCollageCard(
            post.copy(cardSize = CollageCardSize.Wide),
            onClick = {
                onPostClick(post)
            },
            modifier = Modifier.height(196.dp)
        )
    }
}
