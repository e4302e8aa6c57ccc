/*
 * Turns a key function over contact discovery results into the index-to-key lookup a lazy list
 * takes, reading the result at that index.
 */
package com.drarara.app.ui.home

import com.drarara.app.platform.ContactDiscoveryResult

class SuggestionKeyLookup(
    private val key: (ContactDiscoveryResult) -> Any,
    private val items: List<ContactDiscoveryResult>
) : (Int) -> Any {
    override operator fun invoke(
        index: Int
    ): Any {
        return this.key.invoke(this.items.get(index))
    }
}
