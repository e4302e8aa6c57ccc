package com.drarara.app.ui.hub

import com.drarara.app.model.LocalGroup

/** Maps a group item index to its lazy list content type. */
internal class ChatHubGroupContentType(
    private val contentType: (LocalGroup) -> Any?,
    private val items: List<LocalGroup>
) : (Int) -> Any? {
    /**
     * Reads the same items list as the key mapper, so indices match.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
