/*
 * Draws one clickable pill Surface for each of the three fixed tab names. A click writes that name
 * into selectedTab, and both the pill colour and the label colour read that same state, so the two
 * highlights stay in step.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
internal fun FlowRowScope.BusinessBookingsTabRow(selectedTab: MutableState<String>) {
    // The label and the empty message compare against or lowercase these exact strings.
    listOf("Requests", "Upcoming", "History").forEach { tab ->
        Surface(
            onClick = { selectedTab.value = tab },
            shape = RoundedCornerShape(999.dp),
            color = if (selectedTab.value == tab) businessSecondary else businessSurface
        ) {
            BusinessBookingsTabLabel(tab, selectedTab)
        }
    }
}
