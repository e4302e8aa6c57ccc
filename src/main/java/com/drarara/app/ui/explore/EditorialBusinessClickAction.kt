/*
 * Wraps a business entry and its click callback as a no-argument handler that forwards that entry.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.SearchIndexEntry

internal class EditorialBusinessClickAction(
    private val onBusinessClick: (SearchIndexEntry) -> Unit,
    private val business: SearchIndexEntry
) : () -> Unit {
    override fun invoke() {
        onBusinessClick(business)
    }
}
