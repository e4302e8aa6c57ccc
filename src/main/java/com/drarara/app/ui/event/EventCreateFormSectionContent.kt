/*
 * Lays out the event form header, host line and two text fields in a column spaced 14 dp apart.
 * The fields write typed text straight into the caller's MutableState holders, so the caller owns
 * the values.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.UserProfile

@Composable
internal fun EventCreateFormSectionContent(
    event: LocalEvent?,
    profile: UserProfile?,
    businessProfile: BusinessProfile?,
    title: MutableState<String>,
    description: MutableState<String>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // A null event means nothing is being edited, so the heading reads Create Event; any
        // non-null event shows Edit Event.
        Text(
            text = if (event == null) {
                "Create Event"
            } else {
                "Edit Event"
            },
            color = EventNavy,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleLarge
        )

        Text(
            text = "Host a meetup, activity, workshop, game or local event.",
            color = EventMuted,
            style = MaterialTheme.typography.bodyMedium
        )

        // Both profiles are handed on as given, nulls included; this column does not choose
        // between them.
        HostLine(
            profile = profile,
            businessProfile = businessProfile
        )

        // Each keystroke replaces title.value, which recomposes this field with the new text;
        // without the write-back the field would not change.
        OutlinedTextField(
            value = title.value,
            onValueChange = {
                title.value = it
            },
            label = {
                Text("Event Title")
            },
            modifier = Modifier.fillMaxWidth()
        )

        // With minLines = 3, the description box stays at least three lines tall even when empty.
        OutlinedTextField(
            value = description.value,
            onValueChange = {
                description.value = it
            },
            label = {
                Text("Description")
            },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3
        )
    }
}
