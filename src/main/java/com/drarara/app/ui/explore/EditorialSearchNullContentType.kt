/*
 * A content-type function that ignores its argument and returns null for every element.
 */
package com.drarara.app.ui.explore

private object EditorialSearchNullContentType : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? = null
}
