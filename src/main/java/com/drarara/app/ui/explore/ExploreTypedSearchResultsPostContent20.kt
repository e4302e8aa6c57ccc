/*
 * Draws the post at each lazy-grid index as a collage card at a fixed 196 dp height, whatever size
 * the post itself carries.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.CollageCardSize
import com.drarara.app.model.DiscoveryPost

// This shim captures post rows and click handlers for the typed search grid.
class ExploreTypedSearchResultsPostContent20(
    private val items: List<DiscoveryPost>,
    private val onPostClick: (DiscoveryPost) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        // The card receives a copy with cardSize Wide, leaving the listed post untouched; the
        // click lambda is remembered per callback and post.
        ExploreCollageCard(
            p.copy(cardSize = CollageCardSize.Wide),
            remember(onPostClick, p) { { onPostClick(p) } },
            Modifier.height(196.dp)
        )
    }
}
