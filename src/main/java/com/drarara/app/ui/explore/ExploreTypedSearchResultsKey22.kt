/*
 * Returns the key of the item at a given lazy-list index.
 */
package com.drarara.app.ui.explore

class ExploreTypedSearchResultsKey22<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
