/*
 * A per-item function that ignores its argument and always returns null.
 */
package com.drarara.app.ui.post

object ChoiceItemNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null

}
