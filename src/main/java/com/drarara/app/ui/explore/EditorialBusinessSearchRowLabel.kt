/*
 * Draws a small bold "Business" tag for a search row; the caller builds it with a palette and then
 * calls the instance itself to emit the text.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EditorialBusinessSearchRowLabel(
    private val palette: EditorialExplorePalette,
) {
    @Composable
    operator fun invoke() {
        // The wording is fixed; only the colour comes from the palette, and the font is the shared
        // explore body font.
        Text(
            text = "Business",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = palette.accent,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = exploreBodyFont,
        )
    }
}
