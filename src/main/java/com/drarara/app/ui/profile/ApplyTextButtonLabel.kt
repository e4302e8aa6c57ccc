/*
 * A RowScope composable lambda that fits a Material3 button content slot and renders the text
 * "Apply".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val ApplyTextButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Apply")
}
