package com.drarara.app.ui.hub

import com.drarara.app.model.DirectConversation

/** Maps a conversation item index to its lazy list key. */
internal class ChatHubConversationKey(
    private val key: (DirectConversation) -> Any,
    private val items: List<DirectConversation>
) : (Int) -> Any {
    /**
     * Keys must be unique across the list; Compose rejects duplicate keys.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
