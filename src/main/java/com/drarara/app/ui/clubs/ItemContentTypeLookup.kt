/*
 * Turns an index into the content type of items[index] by applying the given function.
 */
package com.drarara.app.ui.clubs

internal class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override
    fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
