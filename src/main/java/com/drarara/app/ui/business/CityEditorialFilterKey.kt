/*
 * Returns the key of the item at a given list index by applying key.
 */
package com.drarara.app.ui.business

private class CityEditorialFilterKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
