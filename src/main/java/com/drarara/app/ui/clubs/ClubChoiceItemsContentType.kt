package com.drarara.app.ui.clubs

/**
 * Looks up the content type of the club choice item at an index.
 */
class ClubChoiceItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items. A null result is passed
     * through unchanged.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
