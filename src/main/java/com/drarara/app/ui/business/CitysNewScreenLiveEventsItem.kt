package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.LocalEvent

/**
 * Passes events, user id and click callback unchanged to CityLiveEventsSection.
 */
internal class CitysNewScreenLiveEventsItem(
    private val events: List<LocalEvent>,
    private val currentUserId: String,
    private val onEventClick: (LocalEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CityLiveEventsSection(
            events = events,
            currentUserId = currentUserId,
            onEventClick = onEventClick,
        )
    }
}
