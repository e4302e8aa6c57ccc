/*
 * Renders an unread count as small extra-bold text in the onError colour, with a display limit of
 * 99+.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun UnreadBadge(unreadCount: Int) {
    Text(
        text = if (unreadCount > 99) "99+" else unreadCount.toString(),
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
        color = MaterialTheme.colorScheme.onError,
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.labelSmall
    )
}
