/*
 * Maps a list index to the key the given function produces for that element.
 */
package com.drarara.app.ui.explore

private class EditorialSearchBusinessKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
