/*
 * Renders the confirm button for a pending business booking and sends a confirm response through
 * the repository. All the MutableState it touches is passed in and shared with the caller: the
 * button writes validation or repository errors into error and sets submitting around the request.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.drarara.app.model.BusinessBooking
import com.drarara.app.model.BusinessBookingRepository
import com.drarara.app.model.BusinessBookingResult

class BusinessConfirmBookingContent(
    private val repository: BusinessBookingRepository?,
    private val assignOnArrival: MutableState<Boolean>,
    private val labelValid: Boolean,
    private val error: MutableState<String?>,
    private val submitting: MutableState<Boolean>,
    private val booking: BusinessBooking,
    private val normalizedLabel: String,
    private val onDismiss: () -> Unit,
    private val onMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The button is disabled while a request is in flight or when no repository was given, so
        // a null repository means it can never submit.
        val canSubmit = !submitting.value && repository != null
        Button(
            onClick = {
                if (!assignOnArrival.value && !labelValid) {
                    // Reached when assign-on-arrival is off and the label is invalid; nothing is
                    // sent and submitting stays false.
                    error.value = "Enter a table label (up to 20 letters/numbers) or choose Assign on arrival."
                    return@Button
                }
                submitting.value = true
                repository?.respond(
                    bookingId = booking.bookingId,
                    confirm = true,
                    tableLabel = normalizedLabel,
                    assignOnArrival = assignOnArrival.value,
                ) { result ->
                    submitting.value = false
                    // submitting is cleared before either branch, so an error re-enables the
                    // button for a retry.
                    when (result) {
                        is BusinessBookingResult.Success -> {
                            // Dismisses first, then reports the success text from
                            // bookingResultMessage.
                            onDismiss()
                            onMessage(bookingResultMessage(result))
                        }
                        is BusinessBookingResult.Error -> error.value = result.message
                    }
                }
            },
            enabled = canSubmit,
        ) {
            // The label follows the same submitting state that disables the button.
            Text(if (submitting.value) "Confirming..." else "Confirm Booking")
        }
    }
}
