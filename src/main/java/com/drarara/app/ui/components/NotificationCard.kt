/*
 * Chooses which notifications to show and draws each one as a card with an initials badge beside
 * its title and body. latestNotifications sorts by creation time, newest first, and keeps between
 * three and MAX_VISIBLE_NOTIFICATION_CARDS of them. NotificationCard renders one item on a
 * translucent surface that reacts to taps only when a click handler is passed.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.AppNotification
import java.util.Locale

const val MAX_VISIBLE_NOTIFICATION_CARDS = 5

const val NOTIFICATION_SURFACE_ALPHA = 0.75f

fun latestNotifications(
    notifications: List<AppNotification>,
    limit: Int = MAX_VISIBLE_NOTIFICATION_CARDS,
): List<AppNotification> {
    // Clamps the requested count into 3..5, so a limit of 1 still yields 3 and a limit of 10
    // yields 5; take returns the whole list when it is shorter.
    val each = limit.coerceIn(3, MAX_VISIBLE_NOTIFICATION_CARDS)
    // Sorting builds a new list, and items with equal createdAt keep their input order.
    return notifications.sortedByDescending { it.createdAt }.take(each)
}

@Composable
fun NotificationCard(
    notification: AppNotification,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // Without a handler, a remembered no-op fills the required onClick while enabled = false
    // blocks taps, so one Surface serves both cases.
    Surface(
        onClick = onClick ?: remember { {} },
        modifier = modifier.fillMaxWidth(),
        enabled = onClick != null,
        shape = RoundedCornerShape(10.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = NOTIFICATION_SURFACE_ALPHA),
        border = BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f),
        ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                // Initials come from the first two space-separated pieces: "Ana  Lopez" splits
                // into "Ana", "", "Lopez", so the empty piece drops out and only "A" shows; a
                // blank name falls back to "JL".
                Text(
                    text = notification.actorName
                        .trim()
                        .split(" ")
                        .take(2)
                        .mapNotNull { it.firstOrNull()?.toString()?.uppercase(Locale.ROOT) }
                        .joinToString("")
                        .ifBlank { "JL" },
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 7.dp),
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Black,
                )
            }
            // The weight lets the text column take the row width left after the badge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    notification.title,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    notification.body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
