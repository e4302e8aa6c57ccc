/*
 * Draws the rows of the messages hub: one-to-one chats, joined club chats, club chats still
 * waiting for approval, and people with a pending connection. It also provides chatTimeLabel for
 * the time text a row shows. The chat and club rows share the card from ChatRowFrame, the time and
 * unread column from ChatRowTrailing, and the circular avatar from RowAvatar, which draws its
 * letter through ConversationHeaderAvatar and avatarText. FriendConnectionRow builds its own card
 * of the same shape and puts its buttons beneath. No row keeps state; every action is a callback
 * from the caller.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Time of a chat's last message: the time for today, the day otherwise, nothing for 0. */
internal fun chatTimeLabel(millis: Long): String {
    // Zero or a negative time means there is no message yet, so the label is empty and nothing
    // else is computed.
    if (millis <= 0L) return ""
    val then = Calendar.getInstance().apply { timeInMillis = millis }
    val now = Calendar.getInstance()
    // Both calendars use the default time zone. A message counts as today only when both the year
    // and the day of year match, so the same day a year earlier still gets a day label. For
    // example, a message sent late yesterday shows a day and a short month, while one sent this
    // morning shows only the short local time.
    val today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
        then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    return if (today) {
        DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(millis))
    } else {
        // The day label has no year, so a message from an earlier year looks like one from this
        // year.
        SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(millis))
    }
}

/** Avatar text of a header, or the title's first letter when the avatar is blank or a link. */
@Composable
internal fun ConversationHeaderAvatar(avatar: String, title: String) {
    // Centres the text in whatever size the caller gives; RowAvatar supplies the circle and its
    // colour.
    Box(contentAlignment = Alignment.Center) {
        Text(
            avatarText(avatar, title),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }
}

/**
 * The avatar is trimmed first, so one made only of spaces counts as blank, and one starting with
 * http after leading spaces still falls back. For example, a blank avatar with the name " river "
 * gives "R", and a blank avatar with a blank name gives "?".
 */
private fun avatarText(avatar: String, name: String): String =
    avatar.trim().takeIf { it.isNotBlank() && !it.startsWith("http") }
        ?: name.trim().take(1).uppercase(Locale.getDefault()).ifBlank { "?" }

@Composable
private fun RowAvatar(avatar: String, name: String, size: Dp = 46.dp, modifier: Modifier = Modifier) {
    // The default size is 46 dp, and FriendConnectionRow passes 42 dp. The caller's modifier comes
    // before size, so a clickable passed in covers the whole circle.
    Surface(
        modifier = modifier.size(size),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        ConversationHeaderAvatar(avatar, name)
    }
}

@Composable
private fun ChatRowFrame(
    onClick: () -> Unit,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // The Surface's own onClick makes the whole card one click target. Content inside it can still
    // carry its own click handlers.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
    ) {
        content()
    }
}

@Composable
private fun ChatRowTrailing(time: String, unreads: Long) {
    Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(time, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        // Zero and negative counts show no badge, leaving only the time.
        if (unreads > 0L) {
            Badge { Text(unreads.toString()) }
        }
    }
}

/**
 * One conversation of the list. Tapping the row opens it; tapping the avatar opens the person's
 * profile when onOpenProfile is given.
 */
@Composable
internal fun MessageChatRow(
    name: String,
    username: String,
    avatar: String,
    lastMessage: String,
    time: String,
    unreads: Long,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenProfile: (() -> Unit)? = null,
) {
    ChatRowFrame(onClick = onOpen, modifier = modifier) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With onOpenProfile, the avatar gets its own click handler, so taps on it go to the
            // profile while the rest of the card still calls onOpen. Without it, the avatar is
            // simply part of the row's click.
            RowAvatar(
                avatar,
                name,
                modifier = if (onOpenProfile != null) Modifier.clickable(onClick = onOpenProfile) else Modifier,
            )
            // Weight 1 lets the text column take whatever space the avatar and the trailing column
            // leave. Long names and messages are then cut with an ellipsis instead of pushing the
            // time off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A blank username drops this line, so the row shows two lines of text instead of
                // three.
                if (username.isNotBlank()) {
                    Text(
                        username,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                }
                Text(
                    lastMessage,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            ChatRowTrailing(time, unreads)
        }
    }
}

/** The group chat of a club the user has joined. */
@Composable
internal fun ClubMessageRow(
    club: Club,
    lastMessage: String,
    time: String,
    unreads: Long,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ChatRowFrame(onClick = onOpen, modifier = modifier) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An empty avatar makes avatarText fall back to the first letter of the club's name.
            RowAvatar("", club.name)
            Column(modifier = Modifier.weight(1f)) {
                Text(club.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Uses the city when the neighbourhood is blank.
                Text(
                    "${club.category} · ${club.neighborhood.ifBlank { club.city }}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
                Text(
                    lastMessage,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            ChatRowTrailing(time, unreads)
        }
    }
}

/** A club whose join request is still waiting; its chat stays locked, so a tap says why. */
@Composable
internal fun PendingClubMessageRow(
    club: Club,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole card calls onRetry. The row has no time or unread badge and shows a fixed Locked
    // label in their place.
    ChatRowFrame(onClick = onRetry, modifier = modifier) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RowAvatar("", club.name)
            Column(modifier = Modifier.weight(1f)) {
                Text(club.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    "Waiting for approval",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                "Locked",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * A person with a pending connection: a friend request, a sent request or a search result. The
 * secondary button shows only with both its label and its action.
 */
@Composable
internal fun FriendConnectionRow(
    name: String,
    username: String,
    avatar: String,
    detail: String,
    primary: String,
    onPrimary: () -> Unit,
    secondary: String? = null,
    onSecondary: (() -> Unit)? = null,
    onOpenProfile: (() -> Unit)? = null,
) {
    // Unlike the chat rows, this card takes no click itself. Only the top row opens the profile,
    // and the buttons below sit outside that row.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = if (onOpenProfile != null) Modifier.clickable(onClick = onOpenProfile) else Modifier,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RowAvatar(avatar, name, size = 42.dp)
                Column {
                    Text(name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        "$username · $detail",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onPrimary) { PrimaryLabelButtonContent(primary).invoke(this) }
                // Both must be non-null; a label without an action, or an action without a label,
                // hides the button.
                if (secondary != null && onSecondary != null) {
                    OutlinedButton(onClick = onSecondary) { FriendConnectionRowSecondaryText(secondary)(this) }
                }
            }
        }
    }
}
