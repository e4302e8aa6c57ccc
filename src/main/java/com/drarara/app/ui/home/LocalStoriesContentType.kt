/*
 * Adapts a per-author content-type function into the index-based form lazy lists take.
 */
package com.drarara.app.ui.home

internal class LocalStoriesContentType(
    private val contentType: (HomeStoryAuthor) -> Any?,
    private val items: List<HomeStoryAuthor>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
