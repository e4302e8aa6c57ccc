/*
 * A RowScope composable lambda that fits a Material3 button content slot and displays "Open".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val OpenTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Open")
}
