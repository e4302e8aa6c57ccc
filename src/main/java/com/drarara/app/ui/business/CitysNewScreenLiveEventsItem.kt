/*
 * Renders the live events section from a fixed event list and the viewer's user id.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.LocalEvent

/**
 * Passes the first four events, user id and click callback to CityLiveEventsSection.
 */
internal class CitysNewScreenLiveEventsItem(
    private val events: List<LocalEvent>,
    private val currentUserId: String,
    private val onEventClick: (LocalEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CityLiveEventsSection(
            events = events.take(4),
            currentUserId = currentUserId,
            onEventClick = onEventClick,
        )
    }
}
