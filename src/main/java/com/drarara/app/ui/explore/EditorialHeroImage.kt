/*
 * Fills its parent Box with one post image, scaled to cover the whole area.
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

@Composable
internal fun BoxScope.EditorialHeroImage(post: DiscoveryPost) {
    // Index 0 selects which image explorePostImage returns, and a null content description leaves
    // the image out of accessibility announcements.
    Image(
        painter = painterResource(explorePostImage(post, 0)),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}
