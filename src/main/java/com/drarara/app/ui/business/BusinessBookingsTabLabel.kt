/*
 * Draws one tab's padded bold caption. The caption is white when its name exactly equals the
 * selected tab value and ink-coloured otherwise, so a selection stored with different casing or
 * wording never highlights.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun BusinessBookingsTabLabel(tab: String, selectedTab: MutableState<String>) {
    Text(
        tab,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (selectedTab.value == tab) Color.White else businessInk,
        fontWeight = FontWeight.Bold
    )
}
