/*
 * Maps a list index to the content type of the post there, possibly null.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

class ItemTypeOf11(
    private val contentType: (DiscoveryPost) -> Any?,
    private val items: List<DiscoveryPost>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
