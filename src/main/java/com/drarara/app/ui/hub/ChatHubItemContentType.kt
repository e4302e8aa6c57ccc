/*
 * Adapts a per-item content-type function into a lookup by index over a list of items.
 */
package com.drarara.app.ui.hub

import kotlin.jvm.internal.Lambda

class ChatHubItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : Lambda<Any?>(1), (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index])

}
