package com.drarara.app.ui.clubs

/**
 * Looks up the key of the club choice item at an index.
 */
class ClubChoiceItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items. The key function must
     * return a non-null key.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
