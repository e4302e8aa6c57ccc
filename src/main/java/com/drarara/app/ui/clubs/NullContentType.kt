package com.drarara.app.ui.clubs

// Content type given to every item: none.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
