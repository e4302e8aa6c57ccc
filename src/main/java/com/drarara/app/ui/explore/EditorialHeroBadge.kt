/*
 * Draws the small white, bold, tightly sized label that marks a hero post as featured, followed by
 * that post's type.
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

@Composable
internal fun EditorialHeroBadge(
    post: DiscoveryPost,
) {
    // The label text is the fixed prefix, a middle dot and whatever exploreTypeBadge returns for
    // this post.
    Text(
        text = "FEATURED · ${exploreTypeBadge(post)}",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = exploreBodyFont,
        letterSpacing = 0.8.sp,
    )
}
