package com.drarara.app.ui.explore

// This shim maps a lazy-list index to its item's content type for explore typed search results.
class ExploreTypedSearchResultsContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
