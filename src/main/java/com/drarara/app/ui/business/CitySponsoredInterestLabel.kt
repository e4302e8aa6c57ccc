/*
 * Draws an action label in heavy white medium label type. It reads "Interested" when isInterested
 * is true and "View Business" otherwise.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CitySponsoredInterestLabel(
    private val isInterested: Boolean,
) {
    @Composable
    operator fun invoke() {
        val text =
            if (isInterested) {
                "Interested"
            } else {
                "View Business"
            }
        // Only vertical padding is set, so the label gains 26 dp of height and its width follows
        // the text.
        Text(
            text = text,
            modifier = Modifier.padding(
                vertical = 13.dp,
            ),
            color = Color.White,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
