package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.LocalEvent

@Composable
internal fun LazyItemScope.CitysNewScreenLiveEventsItem(
    events: List<LocalEvent>,
    currentUserId: String,
    onEventClick: (LocalEvent) -> Unit
) {
    // Only the first four events reach the section; fewer pass through unchanged.
    CityLiveEventsSection(
        events = events.take(4),
        currentUserId = currentUserId,
        onEventClick = onEventClick
    )
}
