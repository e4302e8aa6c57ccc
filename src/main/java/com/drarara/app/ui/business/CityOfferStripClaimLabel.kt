/*
 * Draws a claim label in bold white small label type. It reads "Claimed" when isInterested is true
 * and "Claim" otherwise, so the text follows the flag passed at construction.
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

internal class CityOfferStripClaimLabel(
    private val isInterested: Boolean,
) {
    @Composable
    operator fun invoke() {
        val text =
            if (isInterested) {
                "Claimed"
            } else {
                "Claim"
            }
        // Padding is applied around the text itself, so the label grows by 30 dp in width (15 on
        // each side) and 18 dp in height (9 above and below).
        Text(
            text = text,
            modifier = Modifier.padding(
                horizontal = 15.dp,
                vertical = 9.dp,
            ),
            color = Color.White,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
