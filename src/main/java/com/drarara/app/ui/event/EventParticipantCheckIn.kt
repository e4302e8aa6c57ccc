package com.drarara.app.ui.event

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.EventParticipant

/** Label of the check-in toggle button for a participant. */
class EventParticipantCheckIn(private val participant: EventParticipant) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Icon is decorative (null description); the text next to it carries the meaning for
        // accessibility.
        Icon(Icons.Outlined.CheckCircle, contentDescription = null)
        Spacer(Modifier.size(4.dp))
        // Label follows checkedIn: "Undo" once checked in, otherwise "Check In".
        Text(if (participant.checkedIn) "Undo" else "Check In")
    }
}
