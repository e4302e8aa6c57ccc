package com.drarara.app.ui.home

// Maps a list index to the content type computed for the item at that index.
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Throws IndexOutOfBoundsException for out-of-range i; null items still reach contentType.
        return contentType.invoke(items.get(i))
    }
}
