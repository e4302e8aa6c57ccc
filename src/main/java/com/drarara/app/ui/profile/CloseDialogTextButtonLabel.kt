/*
 * A composable lambda with a RowScope receiver, usable as button content, that renders the single
 * text "Close".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val CloseDialogTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Close")
}
