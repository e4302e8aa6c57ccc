/*
 * Lets a lazy list ask for a content type by index. It reads the SmartFilter at that index and
 * passes it to the caller's function.
 */
package com.drarara.app.ui.explore

internal class SearchFilterRowItemsContentType(
    private val contentType: (SmartFilter) -> Any?,
    private val items: List<SmartFilter>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(this.items[index])
}
