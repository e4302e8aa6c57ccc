package com.drarara.app.ui.explore

// Shared stateless lambda that yields null for every item.
object NullItemKey : (Any?) -> Any? {
    /**
     * The argument is never read. Every input, including null, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
