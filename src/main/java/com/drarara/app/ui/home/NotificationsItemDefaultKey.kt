/*
 * A key function that ignores its argument and always returns null.
 */
package com.drarara.app.ui.home

object NotificationsItemDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
