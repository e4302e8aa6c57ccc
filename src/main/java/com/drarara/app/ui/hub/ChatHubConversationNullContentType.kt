package com.drarara.app.ui.hub

import com.drarara.app.model.DirectConversation

/** Default content type for conversation items: none. */
internal object ChatHubConversationNullContentType : (DirectConversation) -> Nothing? {
    /**
     * Null means no content type, so all conversation rows share one reuse pool.
     */
    override fun invoke(conversation: DirectConversation): Nothing? = null
}
