/*
 * Shows a list with duplicate ids removed, one page at a time. The visible prefix grows as
 * scrolling nears its end and shrinks when items are removed.
 */
package com.drarara.app.model

/** Small local paginator for the For You feed. */
class ForYouFeedPaginator<T>(
    items: List<T>,
    private val idOf: (T) -> String,
    private val pageSize: Int = 15,
    private val prefetchDistance: Int = 5
) {
    private var source = items.distinctBy(idOf)
    private var visibleCount = pageSize.coerceAtMost(source.size)

    val visibleItems: List<T>
        get() = source.take(visibleCount)

    val hasMore: Boolean
        get() = visibleCount < source.size

    /**
     * Returns true when the page grew. For example, with 15 visible and a prefetch distance of 5,
     * any index of 10 or more reveals up to 15 more.
     */
    fun onVisibleIndex(index: Int): Boolean {
        if (!hasMore || index < visibleCount - prefetchDistance) return false
        visibleCount = minOf(source.size, visibleCount + pageSize)
        return true
    }

    fun remove(id: String) {
        source = source.filterNot { idOf(it) == id }
        visibleCount = minOf(visibleCount, source.size)
    }
}
