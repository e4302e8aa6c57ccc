package com.drarara.app.ui.event

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Start and end date/time controls of the event create form.
 * Tapping a date marks which picker ("start" or "end") should open;
 * tapping a time opens the time picker directly.
 */
@Composable
internal fun EventCreateFormDateTimeSection(
    datePickerTarget: MutableState<String>,
    context: Context,
    startAtMillis: MutableState<Long>,
    endAtMillis: MutableState<Long>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Date & Time", color = EventNavy, fontWeight = FontWeight.Black)
        // Tapping the date only stores "start" in datePickerTarget. Tapping the time passes the
        // current start value in and writes the picked result back to startAtMillis.
        DateTimeSplitControls(
            "Start",
            startAtMillis.value,
            { datePickerTarget.value = "start" },
            { showEventTimePicker(context, startAtMillis.value) { startAtMillis.value = it } }
        )
        // Same wiring for the end, with "end" as the target key and endAtMillis as the value.
        DateTimeSplitControls(
            "End",
            endAtMillis.value,
            { datePickerTarget.value = "end" },
            { showEventTimePicker(context, endAtMillis.value) { endAtMillis.value = it } }
        )
    }
}
