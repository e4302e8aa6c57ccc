/*
 * Wraps the event form's start and end date/time controls in a section card, for use as one
 * lazy-list item.
 */
package com.drarara.app.ui.event

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** List item wrapping the date/time section in a section card. */
@Composable
internal fun LazyItemScope.EventCreateFormDateTimeItem(
    datePickerTarget: MutableState<String>,
    context: Context,
    startAtMillis: MutableState<Long>,
    endAtMillis: MutableState<Long>
) {
    SectionCard {
        // The state holders pass through unchanged, so the section's writes reach the caller.
        EventCreateFormDateTimeSection(datePickerTarget, context, startAtMillis, endAtMillis)
    }
}
