package com.drarara.app.ui.home

// Default per-item lambda for the moments list: always yields null.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every item yields the same null.
     */
    override fun invoke(p: Any?): Nothing? {
        return null
    }
}
