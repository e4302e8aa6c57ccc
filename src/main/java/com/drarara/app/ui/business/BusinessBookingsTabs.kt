/*
 * Places the bookings tab row inside a lazy list item, wrapping the pills onto new lines with 8 dp
 * gaps when they run out of width.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.BusinessBookingsTabs(selectedTab: MutableState<String>) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { BusinessBookingsTabRow(selectedTab) }
}
