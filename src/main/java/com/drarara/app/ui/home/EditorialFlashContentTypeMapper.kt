/*
 * Turns an item-based content-type function into an index-based one by looking up items[index]
 * first.
 */
package com.drarara.app.ui.home

import kotlin.jvm.internal.Lambda

private class EditorialFlashContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
