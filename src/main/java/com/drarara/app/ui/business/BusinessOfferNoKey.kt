package com.drarara.app.ui.business

/**
 * Default content type for the offer items when none is supplied: `null` for every item.
 */
object NoKey : (Any) -> Any? {
    /**
     * A null result for every item puts all offers under one content type.
     */
    override fun invoke(item: Any): Any? = null
}
