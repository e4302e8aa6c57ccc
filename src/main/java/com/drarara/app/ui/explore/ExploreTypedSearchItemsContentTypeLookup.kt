/*
 * Maps a list index to the content type the given function assigns to that item.
 */
package com.drarara.app.ui.explore

class ExploreTypedSearchItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? = contentType(items[index])
}
