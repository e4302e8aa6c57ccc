/*
 * Maps a lazy-list index to the caller's key for the SmartFilter at that index. The key function
 * may return null.
 */
package com.drarara.app.ui.explore

internal class SearchFilterRowItemsKey(
    private val key: (SmartFilter) -> Any?,
    private val items: List<SmartFilter>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(this.items[index])
}
