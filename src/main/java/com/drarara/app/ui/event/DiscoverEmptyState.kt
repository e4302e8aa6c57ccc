/*
 * Wraps the empty-list placeholder as a lazy item, passing a fixed message and onCreate to
 * EmptyEventsState.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DiscoverEmptyState(
    private val onCreate: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptyEventsState("No upcoming public events nearby yet.", onCreate)
    }
}
