/*
 * Lists one row per permission status from PermissionCoordinator, then adds two small notes in the
 * muted surface-variant color, the second in semibold. As a ColumnScope extension it must be
 * called inside a Column, which stacks these items in order.
 */
package com.drarara.app.ui.profile

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.drarara.app.platform.PermissionCoordinator

@Composable
internal fun ColumnScope.PermissionStatusRows(context: Context) {
    // The status list is fetched again on every recomposition with an empty set as the second
    // argument, and each entry becomes a row of its label and its state's name.
    PermissionCoordinator.statusList(context, emptySet()).forEach { status ->
        InfoRow(status.label, status.state.name)
    }
    Text(
        text = "JustLocalz asks for Camera, Microphone, Location, Notifications, and Contacts only when you tap a feature that needs them.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    Text(
        text = "No media, contacts, or exact coordinates are uploaded in this local MVP.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodySmall,
    )
}
