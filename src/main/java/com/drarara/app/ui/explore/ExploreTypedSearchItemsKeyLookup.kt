/*
 * Maps a list index to the key the given function derives from that item.
 */
package com.drarara.app.ui.explore

class ExploreTypedSearchItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? = key(items[index])
}
