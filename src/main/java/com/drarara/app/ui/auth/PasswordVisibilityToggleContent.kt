/*
 * Labels the password toggle Hide while the password is shown and Show while it is hidden.
 */
package com.drarara.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PasswordVisibilityToggleContent(
    private val showPassword: Boolean
    ) {
    @Composable
    fun RowScope.Content() {
        Text(
            if (showPassword) "Hide" else "Show"
        )
    }
}
