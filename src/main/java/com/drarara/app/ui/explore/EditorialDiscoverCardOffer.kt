/*
 * Shows a post's offer text as a small semibold tag in the palette's accent colour; the caller
 * supplies both the palette and the offer string.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EditorialDiscoverCardOffer(
    private val palette: EditorialExplorePalette,
    private val offer: String,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = offer,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = palette.accent,
            fontSize = 8.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = exploreBodyFont,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
