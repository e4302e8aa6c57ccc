/*
 * Turns a list index into the content type that the given function returns for the string at that
 * index.
 */
package com.drarara.app.ui.home

class NotificationsItemContentType internal constructor(
    private val contentType: Function1<String?, Any?>,
    private val items: List<String>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
