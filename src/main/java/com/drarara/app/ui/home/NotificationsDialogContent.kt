/*
 * Lays out the notifications dialog body as a vertical stack: a header with the unread count, a
 * scrolling row of filter chips, up to eight notification cards or an empty state, and a footer
 * with mark-all-read and close buttons. The caller holds all state: the selected filter arrives as
 * a MutableState shared with every chip, and the list, count and colours come in as parameters.
 * User actions leave only through the onAction, onMarkAllRead and onDismiss callbacks.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.drarara.app.model.UserNotification

@Composable
internal fun NotificationsDialogContent(
    selectedFilter: MutableState<String>,
    visibleNotifications: List<UserNotification>,
    mutedText: Color,
    titleColor: Color,
    unreadCount: Int,
    filters: List<String>,
    onAction: (UserNotification, HomeNotificationAction) -> Unit,
    onMarkAllRead: () -> Unit,
    closeButton: Color,
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom
        ) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.Bottom
            ) {
                Text(
                    "Notifications",
                    color = titleColor,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Medium
                )
                // The count is capped at 99, so 150 unread shows as " 99"; the leading space keeps
                // it apart from the title text.
                Text(
                    " ${unreadCount.coerceAtMost(99)}",
                    color = titleColor,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 32.sp
                )
            }
            Text(
                "NEW TODAY",
                color = mutedText,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 5.dp)
            )
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip gets the whole filter list, the shared selection state and its own index,
            // and is keyed by its filter text so Compose tracks chips by value rather than by
            // position.
            items(filters.size, key = { filters[it] }) { index -> NotificationFilterChip(filters, selectedFilter, index) }
        }

        if (visibleNotifications.isEmpty()) {
            NotificationEmptyState()
        } else {
            // Only the first eight notifications are drawn, so with twelve visible the last four
            // are not shown; the cards sit in a plain Column, not a lazy list.
            visibleNotifications
                .take(8)
                .forEach { notification -> PremiumNotificationCard(notification, onAction) }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The button is disabled whenever unreadCount is zero or less, and its label also
            // receives the count.
            TextButton(onClick = onMarkAllRead, enabled = unreadCount > 0) {
                NotificationsDialogMarkAllContent(unreadCount, closeButton, mutedText)
            }
            Button(
                onClick = onDismiss,
                shape = androidx.compose.foundation.shape.RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(containerColor = closeButton, contentColor = Color.White),
                contentPadding = PaddingValues(horizontal = 19.dp, vertical = 10.dp)
            ) { Text("Close") }
        }
    }
}
