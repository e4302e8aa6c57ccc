/*
 * A content-type function that yields null for any item.
 */
package com.drarara.app.ui.home

internal fun LocalStoriesNullContentType(item: Any?): Nothing? = null
