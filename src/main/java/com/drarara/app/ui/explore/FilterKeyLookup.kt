/*
 * Turns a per-item key function into a lookup by index over a fixed list.
 */
package com.drarara.app.ui.explore

private class FilterKeyLookup<T : Any>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
