package com.drarara.app.ui.clubs

/**
 * Default content type for club choice items: always null.
 */
object ClubChoiceItemsKeyNull : (Any?) -> Any? {
    /**
     * Returns null for every item, so all club choices share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
