/*
 * Shows a booking-request dialog for one business profile and passes the entered values to
 * onSubmit. Each field is kept as local string state and trimmed or filtered as it is typed. Send
 * Request checks only that date and time are non-blank, then passes the trimmed values, the guests
 * as Int or null, and a blank special request as null.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessProfile

/**
 * A simple request-only booking form.
 * The buyer enters basic fields: date, time, guests, special request.
 */

@Composable
fun BookTableDialog(
    profile: BusinessProfile,
    onDismiss: () -> Unit,
    onSubmit: (date: String, time: String, guests: Int?, specialRequest: String?) -> Unit
) {
    // Keyed on profile.businessId, so every field and the error reset when the dialog opens for another
    // business.
    var date by remember(profile.businessId) { mutableStateOf("") }
    var time by remember(profile.businessId) { mutableStateOf("") }
    var guests by remember(profile.businessId) { mutableStateOf("") }
    var specialRequest by remember(profile.businessId) { mutableStateOf("") }
    // Set by the confirm button when date or time is blank, and rendered beneath the form.
    var error by remember(profile.businessId) { mutableStateOf<String?>(null) }

    // A tap outside or back press calls onDismiss, the same as Cancel; the dialog never closes
    // itself after a submit.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Request Booking") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(profile.businessName, fontWeight = FontWeight.Bold)
                // The address appears only when showAddress is true and the text is non-blank, so
                // a real address with showAddress false still shows the fallback.
                Text(profile.publicAddress.takeIf { profile.showAddress && it.isNotBlank() } ?: "Address not provided", color = profileMuted)
                // Input is only capped at ten characters, so any non-blank text passes the check.
                OutlinedTextField(date, { date = it.take(10) }, label = { Text("Date (YYYY-MM-DD)") })
                OutlinedTextField(time, { time = it.take(5) }, label = { Text("Time (HH:MM)") })
                // Non-digits are dropped and at most two digits kept, so "1a2b3" becomes "12"; an
                // empty field reaches onSubmit as null.
                OutlinedTextField(guests, { guests = it.filter(Char::isDigit).take(2) }, label = { Text(guestsLabel(profile)) })
                // Content is capped at 300 characters, while maxLines limits only the visible
                // height.
                OutlinedTextField(specialRequest, { specialRequest = it.take(300) }, label = { Text("Special Request") }, maxLines = 3)
                Text("Request-based booking · Pay directly at the venue.", color = profileMuted)
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(onClick = {
                if (date.isBlank() || time.isBlank()) error = "Please enter date and time."
                else onSubmit(date.trim(), time.trim(), guests.toIntOrNull(), specialRequest.trim().takeIf { it.isNotBlank() })
            }) { Text("Send Request") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } }
    )
}
