package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps SectionError as a lazy-list item so an error can sit between sections.
 */
internal fun sectionErrorItem(
    message: String
): @Composable LazyItemScope.() -> Unit = {
    SectionError(message = message)
}
