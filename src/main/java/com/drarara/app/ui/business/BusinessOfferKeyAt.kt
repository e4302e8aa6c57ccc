package com.drarara.app.ui.business

/**
 * Key provider that maps an index to the key of the item at that index via the captured [key] lambda.
 */
class KeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
