/*
 * A composable lambda with a RowScope receiver, matching the Material3 button content slot, that
 * shows "Delete Account".
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val DeleteAccountButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text("Delete Account")
}
