/*
 * Renders one business row of a lazy search list by index. It takes the entry from the captured
 * list and gives the row a remembered click handler.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.drarara.app.model.SearchIndexEntry

internal class EditorialSearchBusinessItem(
    private val items: List<SearchIndexEntry>,
    private val onBusinessClick: (SearchIndexEntry) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val business = items[index]
        // Keyed on both the callback and the entry, so the same handler object is reused across
        // recompositions and rebuilt only when either one changes.
        val onClick = remember(onBusinessClick, business) {
            EditorialBusinessClickAction(onBusinessClick, business)
        }
        EditorialBusinessSearchRow(
            entry = business,
            onClick = onClick
        )
    }
}
