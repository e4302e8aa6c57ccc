/*
 * Turns a per-string content-type function into the index-based form a lazy list calls, by reading
 * items[index] first.
 */
package com.drarara.app.ui.explore

internal class FilterRowItemsContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(this.items[index])
}
