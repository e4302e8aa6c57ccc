/*
 * A RowScope composable lambda that fits a Material3 button content slot and displays "Close".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val CloseTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Close")
}
