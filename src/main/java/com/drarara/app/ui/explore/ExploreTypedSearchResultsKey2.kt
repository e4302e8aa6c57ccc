package com.drarara.app.ui.explore

// This shim maps a lazy-list index to its item's key for explore typed search results.
class ExploreTypedSearchResultsKey2<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Keys must stay unique across the list, since Compose rejects duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
