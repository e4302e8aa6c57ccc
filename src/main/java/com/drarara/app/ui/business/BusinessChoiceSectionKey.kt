package com.drarara.app.ui.business

// Maps a list index to the key of the item at that index.
internal class BusinessChoiceSectionKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
