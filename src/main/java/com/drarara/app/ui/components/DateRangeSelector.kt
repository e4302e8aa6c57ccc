/*
 * Shows a titled pair of outlined buttons for a start date and an end date, with an error line
 * from validateDateRange below them, and opens a Material 3 date picker dialog for whichever
 * button was tapped. The component keeps no dates of its own. It displays the startDate and
 * endDate it is given and reports picks through onStartDateChange or onEndDateChange, so the
 * caller must pass the new value back in. The only local state is which field's dialog is open.
 * The dialog's selectable range comes from minDate, maxDate and, for the end field, the current
 * start date.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.canonicalMillisToLocalDate
import com.drarara.app.model.toCanonicalDateMillis
import com.drarara.app.model.validateDateRange
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
fun DateRangeSelector(
    startDate: LocalDate?,
    endDate: LocalDate?,
    onStartDateChange: (LocalDate) -> Unit,
    onEndDateChange: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    allowSameDay: Boolean = true,
    enabled: Boolean = true
) {
    // Null means no dialog is shown. Tapping a button sets Start or End, which composes the dialog
    // block below for that field, and every way out of the dialog sets it back to null.
    var activeField by remember { mutableStateOf<DateRangeField?>(null) }
    // Recomputed on every recomposition from the current props. Only its message is used here, to
    // show or hide the error text.
    val validation = validateDateRange(startDate, endDate, allowSameDay)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Date range", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            DateFieldButton(
                label = "Start date",
                date = startDate,
                enabled = enabled,
                onClick = { activeField = DateRangeField.Start },
                modifier = Modifier.weight(1f)
            )
            DateFieldButton(
                label = "End date",
                date = endDate,
                enabled = enabled,
                onClick = { activeField = DateRangeField.End },
                modifier = Modifier.weight(1f)
            )
        }

        validation.message?.let { message ->
            Text(
                message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    activeField?.let { field ->
        val initialDate = when (field) {
            DateRangeField.Start -> startDate
            DateRangeField.End -> endDate
        } ?: LocalDate.now()

        // This is remembered without keys, but the state does not carry over between openings:
        // closing the dialog removes this block from composition, so the next opening creates a
        // fresh state from the current date.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = initialDate.toCanonicalDateMillis(),
            selectableDates = object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                    val date = canonicalMillisToLocalDate(utcTimeMillis)
                    // The end date may not come before the start date
                    val lowerBound = when {
                        // For example, with minDate on 1 March and startDate on 10 March, the end
                        // picker's lower bound is 10 March. If minDate is null, startDate alone is
                        // the bound. The start picker uses only minDate and is not limited by
                        // endDate.
                        field == DateRangeField.End && startDate != null -> listOfNotNull(minDate, startDate).maxOrNull()
                        else -> minDate
                    }
                    // Both bounds are inclusive, so a date equal to lowerBound or maxDate can
                    // still be picked.
                    return (lowerBound == null || !date.isBefore(lowerBound)) &&
                        (maxDate == null || !date.isAfter(maxDate))
                }
            }
        )

        DatePickerDialog(
            onDismissRequest = { activeField = null },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { canonicalMillisToLocalDate(it) }?.let { selected ->
                        when (field) {
                            DateRangeField.Start -> onStartDateChange(selected)
                            DateRangeField.End -> onEndDateChange(selected)
                        }
                    }
                    activeField = null
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { activeField = null }) { Text("Cancel") }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

/**
 * Outlined button that shows a calendar icon next to a small label and the formatted date, or
 * "Choose" when the date is null.
 */
@Composable
private fun DateFieldButton(
    label: String,
    date: LocalDate?,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
    ) {
        // The icon has no content description because the label text beside it already names the
        // button.
        Icon(Icons.Outlined.CalendarMonth, contentDescription = null)
        Column {
            Text(label, style = MaterialTheme.typography.labelSmall)
            // The month abbreviation comes from the formatter's default locale.
            Text(
                date?.format(DateTimeFormatter.ofPattern("d MMM yyyy")) ?: "Choose",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
