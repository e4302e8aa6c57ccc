package com.drarara.app.ui.hub

// Default item key: items have no explicit key.
private object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, and the argument is never read.
     */
    override fun invoke(item: Any?): Nothing? = null
}
