/*
 * Renders the event at a given list index as a compact card whose open action forwards that event
 * to onOpen.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.LocalEvent

class HostedEventListItemContent(
    private val items: List<LocalEvent>,
    private val onOpen: (LocalEvent) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, idx: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val e = items[idx]
        EventCompactCard(
            event = e,
            currentUid = e.hostUid,
            showRegistrationLine = false,
            onOpen = { onOpen(e) }
        )
    }
}
