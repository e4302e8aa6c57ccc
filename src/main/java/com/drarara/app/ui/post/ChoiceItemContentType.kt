/*
 * Turns a per-item contentType function into an index-based lookup over items.
 */
package com.drarara.app.ui.post

class ChoiceItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])

}
