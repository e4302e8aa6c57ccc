/*
 * Renders the event at an index of items as a compact card. The card is marked joined when the
 * event's eventId is in joinedEventIds. Tapping passes the whole event to onOpen.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.LocalEvent

private class DiscoverEventItem(
    private val items: List<LocalEvent>,
    private val currentUid: String,
    private val joinedEventIds: Set<String>,
    private val onOpen: (LocalEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]
        val joined = joinedEventIds.contains(event.eventId)
        EventCompactCard(
            event = event,
            currentUid = currentUid,
            joined = joined,
            onOpen = { onOpen(event) },
        )
    }
}
