/*
 * Renders a chat hub section's error message as a lazy-list item by handing it to SectionError.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ChatHubSectionErrorItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionError(message)
    }
}
