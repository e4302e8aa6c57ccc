/*
 * Turns an index into the key of items[index] by applying the given key function.
 */
package com.drarara.app.ui.clubs

internal class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override
    fun invoke(index: Int): Any {
        return key(items[index])
    }
}
