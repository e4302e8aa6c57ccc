package com.drarara.app.ui.hub

import com.drarara.app.model.LocalGroup

/** Maps a group item index to its lazy list key. */
internal class ChatHubGroupKey(
    private val key: (LocalGroup) -> Any,
    private val items: List<LocalGroup>
) : (Int) -> Any {
    /**
     * Keys must be unique across the list; Compose rejects duplicate keys.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
