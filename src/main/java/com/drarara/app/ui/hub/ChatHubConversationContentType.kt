package com.drarara.app.ui.hub

import com.drarara.app.model.DirectConversation

/** Maps a conversation item index to its lazy list content type. */
internal class ChatHubConversationContentType(
    private val contentType: (DirectConversation) -> Any?,
    private val items: List<DirectConversation>
) : (Int) -> Any? {
    /**
     * Reads the same items list as the key mapper, so indices match.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
