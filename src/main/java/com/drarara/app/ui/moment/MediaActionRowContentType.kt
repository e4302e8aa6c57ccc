package com.drarara.app.ui.moment

// Default content type for the media action row items: every item shares the same (null) type.
object MediaActionRowContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so any item's slot is reusable.
     */
    override fun invoke(item: Any?): Any? = null
}
