/*
 * A RowScope composable lambda, matching the Material3 button content slot type, that displays the
 * text "Cancel".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val CancelTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Cancel")
}
