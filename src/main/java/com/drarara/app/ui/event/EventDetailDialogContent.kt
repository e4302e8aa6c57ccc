/*
 * Renders the scrollable body of an event detail dialog: a header with tag, status, title,
 * description, date, venue, host and an optional participant count, then one action area picked by
 * how the viewer relates to the event, then host tools and a Close button. The class keeps every
 * input as a constructor field and is drawn by calling the instance as a composable. invoke reads
 * participants and showManage and writes showManage and showEdit; these are MutableState objects
 * the caller passes in, so the caller sees those writes. Each click handler is wrapped in remember
 * and reports its outcome through onMessage.
 */
package com.drarara.app.ui.event

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.EventInvite
import com.drarara.app.model.EventParticipant
import com.drarara.app.model.EventTicket
import com.drarara.app.model.EventV1Repository
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.LocalEventAccessType
import com.drarara.app.model.LocalEventStatus
import com.drarara.app.model.UserProfile
import com.drarara.app.model.shortEventDateRange

/**
 * Holds the inputs for one render. repository and friendRepository may be null; share and join
 * then report a sign-in message, while accept, decline and the exports behave as described at
 * their handlers.
 */
internal class EventDetailDialogContent(
    private val event: LocalEvent,
    private val ticket: EventTicket?,
    private val repository: EventV1Repository?,
    private val context: Context,
    private val onMessage: (String) -> Unit,
    private val invite: EventInvite?,
    private val isHost: Boolean,
    private val profile: UserProfile,
    private val businessProfile: BusinessProfile?,
    private val friendRepository: FriendRepository?,
    private val showManage: MutableState<Boolean>,
    private val showEdit: MutableState<Boolean>,
    private val participants: MutableState<List<EventParticipant>>,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Copies the fields into locals so that the lambdas and remember keys below capture these
        // values directly.
        val event = event
        val ticket = ticket
        val invite = invite
        val repository = repository
        val context = context
        val onMessage = onMessage
        val scrollState = rememberScrollState()
        Column(
            modifier =
                Modifier
                    .verticalScroll(scrollState)
                    .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A private event shows the fixed "PRIVATE EVENT" label in place of its category.
                EventTag(
                    if (event.accessType == LocalEventAccessType.Private) "PRIVATE EVENT" else event.category,
                )
                Spacer(Modifier.weight(1f))
                Text(event.effectiveStatus.label, color = EventMuted, fontWeight = FontWeight.Bold)
            }
            Text(event.title, color = EventNavy, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
            Text(event.description, color = EventInk)
            EventInfoLine("When", event.shortEventDateRange())
            // Drops blank parts before joining them, so a blank neighborhood with venueName "Hall"
            // and city "Oslo" gives "Hall · Oslo". If all three parts are blank, the line shows an
            // empty value.
            EventInfoLine("Venue", listOf(event.venueName, event.neighborhood, event.city).filter { it.isNotBlank() }.joinToString(" · "))
            EventInfoLine("Hosted by", "${event.hostDisplayName} · ${event.hostHandle}")
            // The count pill needs both conditions, so a host can hide the count even on a public
            // event.
            if (event.isPublic && event.showParticipantCount) {
                EventSoftPill("${event.participantCount} joined")
            }

            // Ticket holders share their ticket, invitees respond, other guests may join open public events.
            if (ticket != null) {
                val eventTicket = ticket
                // remember rebuilds the lambda only when the repository, context, ticket or
                // onMessage changes, so Button keeps the same onClick across recompositions.
                val shareTicket: () -> Unit =
                    remember(repository, context, eventTicket, onMessage) {
                        {
                            if (repository != null) {
                                repository.shareTicket(context, eventTicket)
                            } else {
                                onMessage("Events require Firebase sign-in.")
                            }
                        }
                    }
                Button(
                    onClick = shareTicket,
                    shape = RoundedCornerShape(16.dp),
                ) { Text("Share ticket") }
                // The number shown comes from the ticket's participant record.
                Text("Ticket ${eventTicket.participant.ticketNumber}", color = EventNavy, fontWeight = FontWeight.Black)
            } else if (invite != null) {
                val eventInvite = invite
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Passes true as the response. The callback shows messageOr's result with the
                    // acceptance text as fallback. When the repository is null, the click does
                    // nothing and shows no message.
                    val accept =
                        remember(repository, eventInvite, profile, businessProfile, onMessage) {
                            {
                                if (repository != null) {
                                    repository.respondToInvite(eventInvite, true, profile, businessProfile) { result ->
                                        onMessage(messageOr(result, "Invite accepted. Ticket generated."))
                                    }
                                }
                            }
                        }
                    // Same as accept but passes false. Both handlers use identical remember keys,
                    // so both are rebuilt together.
                    val decline =
                        remember(repository, eventInvite, profile, businessProfile, onMessage) {
                            {
                                if (repository != null) {
                                    repository.respondToInvite(eventInvite, false, profile, businessProfile) { result ->
                                        onMessage(messageOr(result, "Invite declined."))
                                    }
                                }
                            }
                        }
                    Button(
                        onClick = accept,
                        shape = RoundedCornerShape(14.dp),
                    ) { Text("Accept") }
                    OutlinedButton(
                        onClick = decline,
                        shape = RoundedCornerShape(14.dp),
                    ) { Text("Decline") }
                }
            } else if (event.isPublic && !isHost && event.effectiveStatus in setOf(LocalEventStatus.Upcoming, LocalEventStatus.Active)) {
                val join =
                    remember(repository, event, profile, businessProfile, onMessage) {
                        {
                            if (repository != null) {
                                repository.joinPublicEvent(event, profile, businessProfile) { result ->
                                    onMessage(messageOr(result, "Joined. Your ticket is ready."))
                                }
                            } else {
                                onMessage("Events require Firebase sign-in.")
                            }
                        }
                    }
                Button(
                    onClick = join,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = EventBrown),
                ) { Text("Join public event") }
            }

            // The host tools appear alongside the action area above, not in place of it.
            if (isHost) {
                HorizontalDivider(color = EventLine)
                // This snapshot feeds the dashboard only. The export handlers read
                // participants.value when clicked instead.
                val list = participants.value
                val toggleManage =
                    remember(showManage) {
                        { showManage.value = !showManage.value }
                    }
                val openEdit =
                    remember(showEdit) {
                        { showEdit.value = true }
                    }
                // Keyed on the participants state object, not its value, so the lambda stays
                // stable while the list changes but still exports the current list. The &&
                // short-circuits, so a null repository yields ok = false and the failure message.
                val exportCsv =
                    remember(repository, context, event, onMessage, participants) {
                        {
                            val ok = repository != null && repository.exportParticipantsCsv(context, event, participants.value)
                            onMessage(if (ok) "CSV ready to share." else "CSV export could not start.")
                        }
                    }
                // Same pattern as the CSV export, with a PDF checklist and its own messages.
                val exportPdf =
                    remember(repository, context, event, onMessage, participants) {
                        {
                            val ok = repository != null && repository.exportPdfChecklist(context, event, participants.value)
                            onMessage(if (ok) "PDF checklist ready to share or print." else "PDF export could not start.")
                        }
                    }
                // The dashboard gets the snapshot list and the four handlers. Calling toggleManage
                // from there flips showManage, which shows or hides the participant list below on
                // the next recomposition.
                EventHostDashboard(
                    event,
                    list,
                    repository,
                    friendRepository,
                    onMessage,
                    toggleManage,
                    openEdit,
                    exportCsv,
                    exportPdf,
                )
                if (showManage.value) {
                    // Reads participants.value again rather than list, so it shows the list
                    // current at this recomposition.
                    EventParticipantList(event, participants.value, repository, onMessage)
                }
            }

            // Aligned to the end of the Column. Closing is left entirely to the caller's
            // onDismiss.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End),
            ) { Text("Close") }
        }
    }
}
