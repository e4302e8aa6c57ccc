package com.drarara.app.ui.hub

// Default content type for list items: no content type for any item.
object NullItemKey : (Any?) -> Any? {
    /**
     * Returning null gives every item the same, unspecified content type.
     */
    override fun invoke(item: Any?): Any? = null
}
