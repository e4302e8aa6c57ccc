package com.drarara.app.ui.moment

// Resolves the lazy-list content type of the item at a given index.
internal class MediaActionRowContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must lie within items, or the list access throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
