/*
 * Shows a message, fixed when the object is built, in the current theme's error color as one
 * lazy-list item.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

class ErrorMessageItem(private val message: String) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        androidx.compose.material3.Text(
            text = message,
            color = MaterialTheme.colorScheme.error
        )
    }
}
