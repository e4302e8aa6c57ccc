package com.drarara.app.ui.explore

// Default content type: every item maps to null.
object ExploreTypedSearchResultsNullType21 : (Any?) -> Nothing? {
    /**
     * Always yields null, so every item gets the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
