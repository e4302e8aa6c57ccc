/*
 * Turns a list index into the key that the given function computes for the string at that index.
 */
package com.drarara.app.ui.home

class NotificationsItemKey internal constructor(
    private val key: Function1<String?, Any?>,
    private val items: List<String>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
