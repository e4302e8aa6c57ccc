/*
 * Renders three Compose bottom sheets for event needs: an applicant form, an organizer view of
 * incoming applications, and the row used inside that view. The form and the organizer sheet hold
 * their own UI state in remembered Compose state keyed by event.id. They hand all data work to
 * EventNeedRepository, whose callbacks write back into that state. Results reach the user only
 * through onMessage. Closing a sheet is left to the caller's onDismiss, which the sheets call
 * after a successful submit or close.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.EventApplication
import com.drarara.app.model.EventApplicationStatus
import com.drarara.app.model.EventNeedRepository
import com.drarara.app.model.NeedCard
import com.drarara.app.model.UserProfile

@Composable
fun EventApplicationSheet(
    event: NeedCard,
    profile: UserProfile,
    repository: EventNeedRepository,
    onMessage: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // answer and note use rememberSaveable, so typed text survives configuration changes; keying
    // by event.id starts the fields empty when a different event is shown.
    var answer by rememberSaveable(event.id) { mutableStateOf("") }
    var note by rememberSaveable(event.id) { mutableStateOf("") }
    // isSubmitting and showAnswerError use plain remember, so after activity recreation they start
    // false again rather than being restored.
    var isSubmitting by remember(event.id) { mutableStateOf(false) }
    var showAnswerError by remember(event.id) { mutableStateOf(false) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Apply to join event", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            Text(event.title, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            // Input is cut to 500 characters by take, and any edit clears the error so the message
            // disappears as soon as the user types.
            OutlinedTextField(
                value = answer,
                onValueChange = { answer = it.take(500); showAnswerError = false },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Why would you like to join?") },
                supportingText = if (showAnswerError) { { Text("Please answer this question") } } else null,
                isError = showAnswerError,
                minLines = 3
            )
            OutlinedTextField(
                value = note,
                onValueChange = { note = it.take(500) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Anything organizers should know?") },
                placeholder = { Text("Optional") },
                minLines = 2
            )
            Text(
                "Do not add a phone number. The organizer will review this inside JustLocalz.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") }
                // A blank answer such as "   " only raises the error and never reaches the
                // repository. Otherwise isSubmitting disables both buttons until the callback
                // arrives, which blocks a second submit. On success the sheet reports and
                // dismisses. On error it stays open with the text intact for a retry.
                Button(
                    onClick = {
                        if (answer.isBlank()) {
                            showAnswerError = true
                        } else {
                            isSubmitting = true
                            repository.applyToEvent(event, profile, answer, note) { result ->
                                isSubmitting = false
                                when (result) {
                                    is ContentActionResult.Success -> { onMessage("Application submitted."); onDismiss() }
                                    is ContentActionResult.Error -> onMessage(result.message)
                                }
                            }
                        }
                    },
                    enabled = !isSubmitting
                ) { Text(if (isSubmitting) "Submitting…" else "Submit Application") }
            }
        }
    }
}

@Composable
fun ManageEventApplicationsSheet(
    event: NeedCard,
    repository: EventNeedRepository,
    onMessage: (String) -> Unit,
    onEventClosed: () -> Unit,
    onDismiss: () -> Unit
) {
    // The list starts empty and loading starts true, so "Loading applications…" shows instead of
    // "No applications yet." until the first callback.
    var applications by remember(event.id) { mutableStateOf<List<EventApplication>>(emptyList()) }
    var loading by remember(event.id) { mutableStateOf(true) }

    // Keyed on repository and event.id: a change to either removes the old subscription and opens
    // a new one, and leaving composition calls remove(). Both the data callback and the error
    // callback clear loading; the error callback also forwards its text to onMessage.
    DisposableEffect(repository, event.id) {
        val subscription = repository.observeApplications(
            event.id,
            { applications = it; loading = false },
            { loading = false; onMessage(it) }
        )
        onDispose { subscription.remove() }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Text("Manage Applications", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
            // The approved/max figures come from the NeedCard passed in, not from the observed
            // applications, so they change only when the caller supplies a new event.
            Text("${event.approvedParticipantCount}/${event.maxParticipants} participants approved", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            if (loading) Text("Loading applications…")
            else if (applications.isEmpty()) Text("No applications yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else EventApplicationStatus.values().filter { it != EventApplicationStatus.CANCELLED }.forEach { status ->
                val grouped = applications.filter { it.status == status }
                if (grouped.isNotEmpty()) {
                    // Header text comes from the enum name, for example PENDING becomes "Pending".
                    Text(status.name.lowercase().replaceFirstChar { it.titlecase() }, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                    grouped.forEach { application ->
                        ApplicationRow(
                            application = application,
                            showActions = status == EventApplicationStatus.PENDING,
                            onAccept = { repository.updateApplication(event, application, true) { onMessage(if (it is ContentActionResult.Success) "Application accepted." else (it as ContentActionResult.Error).message) } },
                            onReject = { repository.updateApplication(event, application, false) { onMessage(if (it is ContentActionResult.Success) "Application rejected." else (it as ContentActionResult.Error).message) } }
                        )
                    }
                }
            }
            // On success the order is message, then onEventClosed, then onDismiss, so the caller
            // learns of the closure before the sheet is dismissed. On error the sheet stays open.
            OutlinedButton(
                onClick = {
                    repository.closeEvent(event) { result ->
                        when (result) {
                            is ContentActionResult.Success -> { onMessage("Event closed. It is now available in Event Gallery."); onEventClosed(); onDismiss() }
                            is ContentActionResult.Error -> onMessage(result.message)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Close Event") }
            // Done only calls onDismiss; accept, reject and close have already gone to the
            // repository when tapped.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Done") }
        }
    }
}

/**
 * A blank applicantName falls back to "Local member". Username and note appear only when
 * non-blank, while the answer is always shown.
 */
@Composable
private fun ApplicationRow(application: EventApplication, showActions: Boolean, onAccept: () -> Unit, onReject: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text(application.applicantName.ifBlank { "Local member" }, fontWeight = FontWeight.ExtraBold)
        if (application.applicantUsername.isNotBlank()) Text(application.applicantUsername, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        Text(application.answer)
        if (application.note.isNotBlank()) Text(application.note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // The buttons keep no in-flight state, so each tap calls onAccept or onReject again.
        if (showActions) Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Button(onClick = onAccept) { Text("Accept") }
            OutlinedButton(onClick = onReject) { Text("Reject") }
        }
    }
}
