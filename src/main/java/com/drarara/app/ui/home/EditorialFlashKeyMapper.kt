/*
 * Turns an item-based key function into an index-based one by reading items[index].
 */
package com.drarara.app.ui.home

import kotlin.jvm.internal.Lambda

private class EditorialFlashKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
