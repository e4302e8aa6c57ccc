package com.drarara.app.ui.explore

// Default content type: every item maps to null.
object ExploreTypedSearchResultsNullType17 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever the item is, including null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
