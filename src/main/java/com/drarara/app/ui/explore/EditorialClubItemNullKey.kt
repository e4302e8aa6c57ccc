/*
 * A function object that ignores its argument and returns null for every input.
 */
package com.drarara.app.ui.explore

internal object EditorialClubItemNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
