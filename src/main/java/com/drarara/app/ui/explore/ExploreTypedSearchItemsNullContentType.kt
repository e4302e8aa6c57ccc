/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.drarara.app.ui.explore

object ExploreTypedSearchItemsNullContentType :
    (Any?) -> Void?
{
    override fun invoke(v: Any?): Void? = null
}
