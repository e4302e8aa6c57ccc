package com.drarara.app.ui.moment

// Maps a list index to the key of the item at that index.
class MediaActionRowItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside the items list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
