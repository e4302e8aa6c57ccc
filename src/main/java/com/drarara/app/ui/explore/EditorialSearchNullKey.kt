/*
 * A key function that ignores its argument and returns null for every element.
 */
package com.drarara.app.ui.explore

private object EditorialSearchNullKey : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? = null
}
