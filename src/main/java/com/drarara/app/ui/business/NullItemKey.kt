/*
 * A key function that ignores its argument and always returns null.
 */
package com.drarara.app.ui.business

private object NullItemKey :
    (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
