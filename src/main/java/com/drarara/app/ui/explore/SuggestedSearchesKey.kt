/*
 * Maps a lazy-list index to the caller's key for the suggestion string at that index.
 */
package com.drarara.app.ui.explore

internal class SuggestedSearchesKey(
    private val key: (String) -> Any?,
    private val items: List<String>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(this.items[index])
}
