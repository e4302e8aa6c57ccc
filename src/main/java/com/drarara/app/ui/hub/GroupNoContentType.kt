/*
 * A content-type function that returns null for any item.
 */
package com.drarara.app.ui.hub

private object GroupNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
