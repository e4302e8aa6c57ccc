/*
 * Builds the group pieces of the chat hub: a one-line group subtitle, a group card with a main
 * action and an optional invite action, a radio-style privacy choice, and an invite card with
 * accept and decline. GroupMessageRow uses groupSubtitle for its second line, and canInvite tests
 * whether a uid is one of the group's admins. None of the composables hold state of their own;
 * every selection and click goes back to the caller through the lambdas passed in.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.drarara.app.model.GroupInvite
import com.drarara.app.model.LocalGroup

/** Kind, place and size of a group, e.g. "Public group · Kreuzberg · 4 members". */
internal fun LocalGroup.groupSubtitle(): String {
    // isNeighborhood is checked first, so a group that is both a neighborhood group and private
    // reads "Neighborhood group".
    val kind = when {
        isNeighborhood -> "Neighborhood group"
        isPrivate -> "Private group"
        else -> "Public group"
    }
    // A blank neighborhood falls back to the city; if both are blank, the place is dropped by the
    // filter below.
    val place = neighborhood.ifBlank { city }
    // Only a count of exactly 1 is singular, so 0 gives "0 members".
    val members = if (memberCount == 1) "1 member" else "$memberCount members"
    // Blank parts are skipped so no empty segment shows between separators, e.g. a private group
    // with a blank neighborhood, city "Berlin" and 3 members gives "Private group · Berlin · 3
    // members".
    return listOf(kind, place, members).filter { it.isNotBlank() }.joinToString(" · ")
}

/**
 * One group with its main action (open, join) and, where the user may invite, an invite action.
 */
@Composable
internal fun GroupMessageRow(
    group: LocalGroup,
    actionLabel: String,
    onAction: () -> Unit,
    inviteLabel: String? = null,
    onInviteMembers: () -> Unit = {},
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(44.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
                ConversationHeaderAvatar(group.avatar, group.name)
            }
            // Weight 1 lets the text column take whatever width is left after the avatar and
            // buttons, so long names and messages are ellipsized rather than pushing the buttons
            // off the row.
            Column(modifier = Modifier.weight(1f)) {
                Row { GroupMessageRowNameText(group.name)(this) }
                Text(
                    group.groupSubtitle(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The last-message line appears only when there is text, so rows without messages
                // are one line shorter.
                if (group.lastMessage.isNotBlank()) {
                    Text(
                        group.lastMessage,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The invite button shows only when a label is passed; without one, the default no-op
            // onInviteMembers is never reachable.
            if (inviteLabel != null) {
                TextButton(onClick = onInviteMembers) { Text(inviteLabel) }
            }
            Button(onClick = onAction) { GroupMessageRowActionText(actionLabel)(this) }
        }
    }
}

/** One privacy choice of the create-group dialog; selected when [selected] equals [value]. */
@Composable
internal fun GroupPrivacyOption(
    label: String,
    value: String,
    selected: String,
    onSelect: (String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected == value, onClick = { onSelect(value) }),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected == value, onClick = { onSelect(value) })
        Text(label)
    }
}

/** An invite to a group, to accept or decline. */
@Composable
internal fun GroupInviteRow(
    invite: GroupInvite,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(invite.groupName, fontWeight = FontWeight.Bold)
            // The privacy value is compared to "private" ignoring case; any other value, including
            // an empty one, shows the generic "Group invite".
            Text(
                if (invite.groupPrivacy.equals("private", ignoreCase = true)) "Invite-only group" else "Group invite",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onAccept) { Text("Accept") }
                OutlinedButton(onClick = onDecline) { Text("Decline") }
            }
        }
    }
}

/** Only a group's admins may invite friends into it. */
internal fun canInvite(group: LocalGroup, activeUid: String): Boolean = activeUid in group.adminUids
