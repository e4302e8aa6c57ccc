package com.drarara.app.ui.explore

// Default content type for filter items: none.
private object FilterDefaultKey : (Any?) -> Nothing? {
    /**
     * Every item gets null, whatever it holds, so all share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
