/*
 * Maps a list index to that author's key, for lazy list item keys.
 */
package com.drarara.app.ui.home

internal class LocalStoriesKey(
    private val key: (HomeStoryAuthor) -> Any,
    private val items: List<HomeStoryAuthor>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
