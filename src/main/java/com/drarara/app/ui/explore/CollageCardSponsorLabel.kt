/*
 * Renders the small white badge on a collage card, naming sponsorship or otherwise the post type.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.DiscoveryPost

internal class CollageCardSponsorLabel(private val post: DiscoveryPost) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Sponsorship takes priority over type: sponsored demo posts read "Sponsored · Demo" and
        // other sponsored posts read "Sponsored". The demo flag alone is ignored, so those posts
        // show the type label.
        Text(
            if (post.isSponsored && post.isDemo) "Sponsored · Demo" else if (post.isSponsored) "Sponsored" else post.type.label,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
            color = Color.White,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
