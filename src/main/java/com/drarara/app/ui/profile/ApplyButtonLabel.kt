/*
 * A composable lambda with a RowScope receiver, matching a Material3 button content slot, that
 * shows "Apply".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val ApplyButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Apply")
}
