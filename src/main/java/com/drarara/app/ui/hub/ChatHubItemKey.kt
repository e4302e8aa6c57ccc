/*
 * Turns a per-item key function into a lookup by index that returns that item's key.
 */
package com.drarara.app.ui.hub

import kotlin.jvm.internal.Lambda

class ChatHubItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : Lambda<Any>(1), (Int) -> Any {
    public override fun invoke(index: Int): Any = key(items[index])

}
