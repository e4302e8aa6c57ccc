/*
 * Looks up an index's content type in items, exactly as ItemContentTypeAt does.
 */
package com.drarara.app.ui.clubs

private class ItemContentTypeAt2<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
