/*
 * Maps a list index to the result of contentType for the item at that index; an out-of-range index
 * throws.
 */
package com.drarara.app.ui.business

internal class CityNewAroundContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
