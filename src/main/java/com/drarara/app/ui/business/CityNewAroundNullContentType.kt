/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.drarara.app.ui.business

internal class CityNewAroundNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
