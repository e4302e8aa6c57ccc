/*
 * Builds the Local Groups Near You header, which counts the neighborhood groups left after
 * filtering.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.LocalGroup

internal fun localGroupsTitleItem(
    filteredNeighborhoodGroups: List<LocalGroup>
): @Composable LazyItemScope.() -> Unit = {
    MessageSectionTitle(title = "Local Groups Near You", count = filteredNeighborhoodGroups.size)
}
