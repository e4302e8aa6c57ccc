/*
 * Wraps EditorialLocationPrompt as lazy-item content, passing the accept and decline callbacks
 * straight through.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun editorialLocationPromptItem(
    onUseLocation: () -> Unit,
    onNotNow: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
    EditorialLocationPrompt(
        onUseLocation,
        onNotNow
    )
}
