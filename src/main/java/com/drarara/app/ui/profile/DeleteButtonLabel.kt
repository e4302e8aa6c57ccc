/*
 * A RowScope composable lambda that fits a Material3 button content slot and renders "Delete".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val DeleteButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Delete")
}
