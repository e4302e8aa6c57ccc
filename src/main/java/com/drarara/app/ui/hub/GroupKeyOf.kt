/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.drarara.app.ui.hub

private class GroupKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
