/*
 * Fills its box with one image of a discovery post, chosen by explorePostImage from the post and
 * an index, and crops it to cover the whole area.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.drarara.app.model.DiscoveryPost

internal class EditorialDiscoverCardImage(
    private val post: DiscoveryPost,
    private val imageIndex: Int,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Image(
            painter = painterResource(explorePostImage(post, imageIndex)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
