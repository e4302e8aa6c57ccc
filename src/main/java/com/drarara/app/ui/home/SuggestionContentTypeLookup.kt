/*
 * Turns a content-type function over contact discovery results into an index-based lookup, by
 * reading the result at each index.
 */
package com.drarara.app.ui.home

import com.drarara.app.platform.ContactDiscoveryResult

class SuggestionContentTypeLookup(
    private val contentType: (ContactDiscoveryResult) -> Any?,
    private val items: List<ContactDiscoveryResult>
) : (Int) -> Any? {
    override operator fun invoke(
        index: Int
    ): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
