/*
 * Renders one club as a tappable card. Tapping anywhere on the surface calls onClick, while the
 * button on the right calls onActionClick. The three flags come from the caller, and the card only
 * turns them into the button's label and enabled state.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club

/**
 * A club in a list: opening it shows its posts; the button joins a public club or requests a
 * private one, and is off for the user's own club or one already joined or requested.
 */
@Composable
fun ClubCardItem(
    club: Club,
    isMine: Boolean,
    isJoinedOrPending: Boolean,
    isRequested: Boolean,
    onActionClick: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column whatever space the button leaves, so a long name or
            // description narrows the column instead of pushing the button off the card.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(club.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    "${club.category} · ${club.neighborhood}, ${club.city} · ${club.memberCount} members",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(club.description, style = MaterialTheme.typography.bodySmall, maxLines = 2)
            }
            // The button is enabled only when the club is neither the user's own nor already
            // joined or pending. isRequested and isPrivate change only its label.
            Button(
                onClick = onActionClick,
                enabled = !isMine && !isJoinedOrPending,
                shape = RoundedCornerShape(14.dp),
            ) {
                Text(
                    when {
                        isMine -> "Yours"
                        isRequested -> "Requested"
                        isJoinedOrPending -> "Joined"
                        club.isPrivate -> "Request"
                        else -> "Join"
                    }
                )
            }
        }
    }
}
