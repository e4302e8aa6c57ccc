/*
 * Maps a list index to the key of the post at that index.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

class ItemKeyOf10(
    private val key: (DiscoveryPost) -> Any,
    private val items: List<DiscoveryPost>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
