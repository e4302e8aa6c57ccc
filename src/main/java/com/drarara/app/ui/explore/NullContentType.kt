/*
 * Reports no content type: every item, including null, yields null.
 */
package com.drarara.app.ui.explore

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
