package com.drarara.app.ui.business

// Maps a list index to the content type of the item at that index.
internal class BusinessChoiceSectionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key mapper: an out-of-range p1 throws.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
