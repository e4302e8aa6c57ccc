package com.drarara.app.ui.business

/**
 * Content-type provider that maps an index to the content type of the item at that index via the
 * captured [contentType] lambda.
 */
class ContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * index must be within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
