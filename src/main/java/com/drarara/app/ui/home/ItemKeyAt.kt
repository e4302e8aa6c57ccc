package com.drarara.app.ui.home

// Maps a list index to the key computed for the item at that index.
class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Throws IndexOutOfBoundsException when i lies outside 0 until items.size.
        return key.invoke(items.get(i))
    }
}
