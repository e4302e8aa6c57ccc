/*
 * Returns the key function's result for the post at a given list index.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

class ItemKeyOf14(
    private val key: (DiscoveryPost) -> Any,
    private val items: List<DiscoveryPost>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
