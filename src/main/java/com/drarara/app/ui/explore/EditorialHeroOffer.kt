/*
 * Draws a hero offer string as one short line in the palette's accent colour.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun EditorialHeroOffer(
    palette: EditorialExplorePalette,
    offer: String,
) {
    // With maxLines set to 1, a longer offer is cut off rather than wrapping.
    Text(
        text = offer,
        modifier = Modifier.padding(horizontal = 11.dp, vertical = 6.dp),
        color = palette.accent,
        fontSize = 9.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = exploreBodyFont,
        maxLines = 1,
    )
}
