/*
 * Shows the empty-list text for the current tab by lowercasing its name. For example, "Upcoming"
 * gives "No upcoming bookings."
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.BusinessBookingsEmptyMessage(selectedTab: MutableState<String>) {
    Text("No ${selectedTab.value.lowercase()} bookings.", color = businessMuted)
}
