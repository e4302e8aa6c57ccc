package com.drarara.app.ui.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.EventInvite
import com.drarara.app.model.EventV1Repository
import com.drarara.app.model.UserProfile

/** Card shown for one private invite in the invite list. */
class EventInviteListItemContent(
    private val items: List<EventInvite>,
    private val repository: EventV1Repository,
    private val profile: UserProfile,
    private val businessProfile: BusinessProfile?,
    private val onMessage: (String) -> Unit,
    private val onOpen: (EventInvite) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must be valid for items; an out-of-range value throws before anything is drawn.
        val invite = this.items[index]
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = EventSurface,
            shadowElevation = 2.dp
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                EventTag("PRIVATE INVITE")
                Text(
                    invite.eventTitle,
                    color = EventInk,
                    fontWeight = FontWeight.ExtraBold
                )
                // Uses fromName when fromHandle is empty or whitespace only; if both are blank,
                // the text reads " invited you".
                Text(
                    "${invite.fromHandle.ifBlank { invite.fromName }} invited you",
                    color = EventMuted
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // acceptInvite, declineInvite and openInvite run during each composition to
                    // build the handlers, not on click.
                    Button(
                        onClick = acceptInvite(repository, invite, profile, businessProfile, onMessage),
                        shape = RoundedCornerShape(14.dp),
                        content = { Text("Accept") }
                    )
                    OutlinedButton(
                        onClick = declineInvite(repository, invite, profile, businessProfile, onMessage),
                        shape = RoundedCornerShape(14.dp),
                        content = { Text("Decline") }
                    )
                    // Opening needs only onOpen and the invite, unlike accept and decline, which
                    // also take the repository and profiles.
                    TextButton(
                        onClick = openInvite(onOpen, invite),
                        content = { Text("Open") }
                    )
                }
            }
        }
    }
}
