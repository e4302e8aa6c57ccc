/*
 * Maps a list index to the content type that the given function assigns to that element.
 */
package com.drarara.app.ui.explore

private class EditorialSearchClubContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws rather than returning null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
