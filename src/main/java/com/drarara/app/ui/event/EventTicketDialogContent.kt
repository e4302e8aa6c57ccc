/*
 * Renders the body of a ticket dialog in Compose from a single EventTicket. It shows a header, the
 * event title, date range, venue and city, and a white card with the ticket surface. A cancelled
 * notice appears when it applies, followed by the SMS-formatted ticket text. Close hands control
 * back through onDismiss, while Share ticket calls the repository and reports the outcome as text
 * through onMessage.
 */
package com.drarara.app.ui.event

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.EventTicket
import com.drarara.app.model.EventV1Repository
import com.drarara.app.model.LocalEventStatus
import com.drarara.app.model.formatEventTicketSms
import com.drarara.app.model.shortEventDateRange

/**
 * Each call to the instance as a composable rebuilds the layout from these constructor values, and
 * the class keeps no state of its own.
 */
class EventTicketDialogContent(
    private val ticket: EventTicket,
    private val onDismiss: () -> Unit,
    private val repository: EventV1Repository?,
    private val context: Context,
    private val onMessage: (String) -> Unit,
) {

    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("NEIGHBORLY EVENT", color = EventBrown, fontWeight = FontWeight.Black)
            Text(ticket.event.title, color = EventNavy, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
            Text(ticket.event.shortEventDateRange(), color = EventInk, fontWeight = FontWeight.Bold)
            Text("${ticket.event.venueName}\n${ticket.event.city}", color = EventMuted)
            Surface(shape = RoundedCornerShape(16.dp), color = Color.White) {
                EventTicketSurfaceContent(ticket)
            }
            // The notice appears only for LocalEventStatus.Cancelled, and any other status adds
            // nothing between the card and the SMS text.
            if (ticket.event.status == LocalEventStatus.Cancelled) {
                Text("Cancelled", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Black)
            }
            // Shows the text that formatEventTicketSms builds from this event and participant, in
            // small muted type.
            Text(formatEventTicketSms(ticket.event, ticket.participant), color = EventMuted, style = MaterialTheme.typography.bodySmall)
            Row(
                modifier = Modifier.align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onDismiss) { Text("Close") }
                // With a null repository the safe call yields null, and null == true is false, so
                // the user sees the failure message; only a true result reports the opened share
                // sheet.
                Button(
                    onClick = { onMessage(if (repository?.shareTicket(context, ticket) == true) "Ticket share sheet opened." else "Ticket could not be shared.") },
                    shape = RoundedCornerShape(14.dp),
                ) { Text("Share ticket") }
            }
        }
    }
}
