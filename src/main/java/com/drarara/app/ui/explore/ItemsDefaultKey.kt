package com.drarara.app.ui.explore

// Default content type for list items: none.
private object ItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Every item gets null, whatever it holds, so all share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
