/*
 * Returns the content type for the post at an index; null is allowed.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

class ItemTypeOf15(
    private val contentType: (DiscoveryPost) -> Any?,
    private val items: List<DiscoveryPost>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
