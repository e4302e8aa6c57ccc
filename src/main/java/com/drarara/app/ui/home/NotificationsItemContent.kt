/*
 * Renders one filter chip for a list index, enabling it when the shared selected filter equals
 * that item's string and giving it a callback that selects that string.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class NotificationsItemContent internal constructor(
    private val items: List<String>,
    private val selectedFilter: MutableState<String>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val filter = items.get(index)
        val enabled = selectedFilter.value == filter
        // Keyed on both the state and the filter, so recompositions reuse the same callback object
        // until either one changes.
        val onSelect: () -> Unit = remember(selectedFilter, filter) {
            NotificationFilterSelect(filter, selectedFilter)
        }
        NotificationFilterChip(filter, enabled, onSelect)
    }
}
