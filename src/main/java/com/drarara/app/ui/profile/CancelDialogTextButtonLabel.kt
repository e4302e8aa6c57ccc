/*
 * A composable lambda with a RowScope receiver, usable as button content, that renders the single
 * text "Cancel".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val CancelDialogTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Cancel")
}
