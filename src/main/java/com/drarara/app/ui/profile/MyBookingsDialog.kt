package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessBooking
import com.drarara.app.model.BusinessBookingRepository
import com.drarara.app.model.BusinessBookingResult
import com.drarara.app.model.BusinessBookingStatus
import java.text.DateFormat
import java.util.Date

/**
 * The signed-in customer's bookings, newest first as the repository orders them. A requested or
 * confirmed booking can be cancelled; the list follows the repository's updates.
 */
@Composable
fun MyBookingsDialog(
    currentUid: String,
    repository: BusinessBookingRepository,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit,
    focusedBookingId: String? = null,
) {
    val bookings = remember(currentUid) { mutableStateOf<List<BusinessBooking>?>(null) }
    val cancelling = remember { mutableStateOf<String?>(null) }
    DisposableEffect(repository, currentUid) {
        val subscription = repository.observeCustomerBookings(
            currentUid,
            onUpdate = { bookings.value = it },
            onError = onMessage,
        )
        PublicBusinessSubscriptionDisposable(subscription)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("My Bookings", fontWeight = FontWeight.ExtraBold) },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                val list = bookings.value
                when {
                    list == null -> Text("Loading bookings…", color = profileMuted)
                    list.isEmpty() -> EmptyTabState("No bookings yet.")
                    else -> list.forEach { booking ->
                        val focused = booking.bookingId == focusedBookingId
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            color = if (focused) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                        ) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(booking.businessName, fontWeight = FontWeight.Bold)
                                Text(
                                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(booking.startAtMillis)) +
                                        " · ${booking.partySize} guests",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                Text(booking.status.name, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.ExtraBold)
                                if (booking.tableLabel.isNotBlank()) Text("Table ${booking.tableLabel}", style = MaterialTheme.typography.bodySmall)
                                if (booking.status == BusinessBookingStatus.REQUESTED || booking.status == BusinessBookingStatus.CONFIRMED) {
                                    TextButton(
                                        enabled = cancelling.value == null,
                                        onClick = {
                                            cancelling.value = booking.bookingId
                                            repository.cancel(booking.bookingId) { result ->
                                                cancelling.value = null
                                                when (result) {
                                                    is BusinessBookingResult.Success -> onMessage("Booking cancelled.")
                                                    is BusinessBookingResult.Error -> onMessage(result.message)
                                                }
                                            }
                                        },
                                    ) { Text("Cancel Booking") }
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = CloseDialogTextButtonLabel) },
    )
}
