/*
 * Renders the badge string of a BusinessOfferVisual as one small, white, semibold label in the
 * shared business body font.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Label showing the offer's badge text.
 *
 * @param offer Resolved offer visual.
 */
@Composable
internal fun BusinessOfferBadge(offer: BusinessOfferVisual) {
    // No background is set here, so the white text depends on whatever the caller draws behind it;
    // the 12 by 4 dp padding spaces it from that container's edges.
    Text(
        text = offer.badge,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = businessBodyFont
    )
}
