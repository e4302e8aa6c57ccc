/*
 * Maps a list index to that item's content type, and an index outside the list throws.
 */
package com.drarara.app.ui.explore

private class ItemsContentTypeLookup<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
