/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.drarara.app.ui.post

class ChoiceItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])

}
