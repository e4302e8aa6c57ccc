/*
 * Filters, sorts and draws the user's notifications for the Home screen's dialog.
 * NotificationsDialog keeps the selected filter string in remembered state. It drops dismissed
 * notifications, keeps the ones matchesNotificationFilter accepts for that filter, sorts them
 * newest first, and hands them with palette colors to NotificationsDialogContent. Each card picks
 * its actions from the notification's type, status and unread flag. Every tap goes back to the
 * caller as a notification and action pair through onAction, and nothing here changes a
 * notification itself.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.drarara.app.model.UserNotification
import com.drarara.app.model.UserNotificationStatus
import com.drarara.app.model.UserNotificationType

/**
 * The chip labels in display order; the dialog starts on the first, "All".
 * matchesNotificationFilter compares against these exact strings, so a label renamed here without
 * its when branch falls through to keeping every notification.
 */
internal val notificationFilters = listOf("All", "Unread", "Requests", "Messages", "Activity")

/**
 * Types counted as requests. The Activity filter is defined as every type outside this set and the
 * message set, so a new type added to neither shows under Activity.
 */
private val requestNotificationTypes = setOf(
    UserNotificationType.FriendRequest,
    UserNotificationType.GroupInvite,
    UserNotificationType.PrivateGroupInvite,
    UserNotificationType.ClubInvite,
    UserNotificationType.EventInvite,
)

/**
 * Message types, also used by PremiumNotificationCard to choose Open rather than View as the
 * card's main action.
 */
private val messageNotificationTypes = setOf(
    UserNotificationType.DirectMessage,
    UserNotificationType.GroupMessage,
    UserNotificationType.ClubMessage,
    UserNotificationType.BusinessCustomerMessage,
    UserNotificationType.BusinessReply,
)

/**
 * "All" and any unknown filter keep every notification.
 */
internal fun matchesNotificationFilter(filter: String, notification: UserNotification): Boolean = when (filter) {
    "Unread" -> notification.isUnread
    "Requests" -> notification.type in requestNotificationTypes
    "Messages" -> notification.type in messageNotificationTypes
    "Activity" -> notification.type !in requestNotificationTypes && notification.type !in messageNotificationTypes
    else -> true
}

/**
 * The notifications dialog: the filter chips narrow the list; mark all read and the card actions
 * go to the caller.
 */
@Composable
internal fun NotificationsDialog(
    notifications: List<UserNotification>,
    unreadCount: Int,
    onAction: (UserNotification, HomeNotificationAction) -> Unit,
    onMarkAllRead: () -> Unit,
    onDismiss: () -> Unit,
) {
    val palette = editorialHomePalette()
    // Plain remember, not saved: HomeScreen composes the dialog only while showNotifications is
    // true, so each new opening starts again on All.
    val selectedFilter = remember { mutableStateOf(notificationFilters.first()) }
    // Recomputed on every recomposition. Dismissed items are hidden under every filter, and the
    // rest are ordered by createdAtMillis, largest first; items created at 100, 300 and 200 show
    // as 300, 200, 100. unreadCount comes from the caller and is not recounted from this list.
    val visible = notifications
        .filter { it.status != UserNotificationStatus.Dismissed && matchesNotificationFilter(selectedFilter.value, it) }
        .sortedByDescending { it.createdAtMillis }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(28.dp), color = palette.surface) {
            // The whole dialog body scrolls as one column, header and list together.
            Box(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The filter is handed down as the MutableState itself, so a write to it from
                // inside recomposes this function and recomputes visible.
                NotificationsDialogContent(
                    selectedFilter = selectedFilter,
                    visibleNotifications = visible,
                    mutedText = palette.muted,
                    titleColor = palette.ink,
                    unreadCount = unreadCount,
                    filters = notificationFilters,
                    onAction = onAction,
                    onMarkAllRead = onMarkAllRead,
                    closeButton = palette.accent,
                    onDismiss = onDismiss
                )
            }
        }
    }
}

@Composable
internal fun LazyItemScope.NotificationFilterChip(
    filters: List<String>,
    selectedFilter: androidx.compose.runtime.MutableState<String>,
    index: Int,
) {
    // NotificationsItemContent returns a function of the item scope and index, which is invoked at
    // once with this scope and the given index.
    NotificationsItemContent(filters, selectedFilter)(this, index)
}

/**
 * Stateless chip: it only reports the click through onSelect, and the caller decides whether the
 * selection changes.
 */
@Composable
internal fun NotificationFilterChip(filter: String, selected: Boolean, onSelect: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onSelect,
        label = { Text(filter, fontFamily = HomeBodyFont, fontWeight = FontWeight.SemiBold) }
    )
}

@Composable
internal fun NotificationEmptyState() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text("You're all caught up", fontWeight = FontWeight.Bold, color = editorialHomePalette().ink)
        Text("New requests, messages and activity show up here.", fontSize = 12.sp, color = editorialHomePalette().muted)
    }
}

@Composable
internal fun RowScope.NotificationsDialogMarkAllContent(unreadCount: Int, closeButton: Color, mutedText: Color) {
    // MarkAllReadLabel returns row content, which is invoked here with this RowScope as its
    // receiver.
    MarkAllReadLabel(unreadCount, closeButton, mutedText)(this)
}

/**
 * Friend requests not yet acted on get Accept and Decline; messages open, anything else (invites
 * too, answered in their hub) is viewed. Tapping the card does the same as its main action.
 */
@Composable
internal fun PremiumNotificationCard(
    notification: UserNotification,
    onAction: (UserNotification, HomeNotificationAction) -> Unit,
) {
    val palette = editorialHomePalette()
    // Any status other than Acted counts as pending, so a friend request that was only read still
    // shows Accept and Decline, and an unread pending request never gets the Mark read button.
    val isPendingRequest = notification.type == UserNotificationType.FriendRequest &&
        notification.status != UserNotificationStatus.Acted
    // Message types map to Open and all other types to View; the card's own tap sends this same
    // action.
    val openAction = if (notification.type in messageNotificationTypes) HomeNotificationAction.Open else HomeNotificationAction.View
    // Unread cards use accentSoft and read ones recessed, so the color changes only when the
    // caller passes back a notification whose isUnread has changed.
    Surface(
        onClick = { onAction(notification, openAction) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = if (notification.isUnread) palette.accentSoft else palette.recessed,
        border = BorderStroke(1.dp, palette.line)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(modifier = Modifier.size(38.dp), shape = CircleShape, color = palette.surface) {
                    Box(contentAlignment = Alignment.Center) {
                        // Avatar letter: the actor name trimmed, its first character upper-cased,
                        // so " ada" gives "A". A blank name yields an empty string, which ifBlank
                        // replaces with a bullet.
                        Text(
                            notification.actorName.trim().take(1).uppercase().ifBlank { "•" },
                            color = palette.ink,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // weight(1f) gives the text column the width left after the 38dp avatar and the
                // spacing, so long titles ellipsize instead of pushing the row wider.
                Column(modifier = Modifier.weight(1f)) {
                    Text(notification.title, color = palette.ink, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // A blank subtitle is left out entirely rather than drawn as an empty line.
                    if (notification.subtitle.isNotBlank()) {
                        Text(notification.subtitle, color = palette.muted, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
            if (isPendingRequest) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onAction(notification, HomeNotificationAction.Accept) }) { Text("Accept") }
                    OutlinedButton(onClick = { onAction(notification, HomeNotificationAction.Decline) }) { Text("Decline") }
                }
            } else if (notification.isUnread) {
                // Shown only for unread notifications that are not pending friend requests; once
                // the caller marks it read, the button disappears.
                OutlinedButton(onClick = { onAction(notification, HomeNotificationAction.MarkRead) }) { Text("Mark read") }
            }
        }
    }
}
