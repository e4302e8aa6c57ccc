package com.drarara.app.ui.business

// Default content type for list items: always null.
internal object BusinessChoiceSectionNoKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
