/*
 * Renders a post's type badge as small bold white text; exploreTypeBadge supplies the wording for
 * the given post.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.DiscoveryPost

internal class EditorialDiscoverCardTypeBadge(
    private val post: DiscoveryPost,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = exploreTypeBadge(post),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = exploreBodyFont,
        )
    }
}
