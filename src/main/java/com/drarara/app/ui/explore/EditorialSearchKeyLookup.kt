/*
 * Maps a list index to the key the given function produces for that element.
 */
package com.drarara.app.ui.explore

private class EditorialSearchKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
