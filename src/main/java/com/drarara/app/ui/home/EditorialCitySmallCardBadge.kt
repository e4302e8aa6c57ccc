/*
 * Draws a small bold white badge whose text comes from cityCategoryBadge for the given business
 * card, padded 8dp across and 4dp up and down.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drarara.app.model.BusinessCard

@Composable
internal fun EditorialCitySmallCardBadge(card: BusinessCard) {
    // The color is fixed to white and no background is drawn here, so the badge is only readable
    // against whatever the caller places behind it.
    Text(
        text = cityCategoryBadge(card),
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
        fontFamily = HomeBodyFont,
        fontSize = 8.sp,
        fontWeight = FontWeight.Bold
    )
}
