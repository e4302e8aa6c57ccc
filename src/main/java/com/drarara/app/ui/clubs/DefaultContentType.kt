/*
 * Content-type function that returns null for any item passed in.
 */
package com.drarara.app.ui.clubs

internal object DefaultContentType : (Any?) -> Nothing? {

    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
