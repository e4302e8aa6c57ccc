/*
 * Decides whether a uid may send in a conversation, and holds the refusal text about pending
 * friend requests.
 */
package com.drarara.app.model

object DirectMessagePolicy {
    const val NOT_FRIENDS_MESSAGE = "You can message after the friend request is accepted."

    fun canMessage(currentUid: String, conversation: DirectConversation?): Boolean {
        // Every check must pass, so a blank uid, a null conversation, a non-member, or any type
        // other than Direct or BusinessCustomer gives false.
        return currentUid.isNotBlank() &&
            conversation != null &&
            conversation.type in setOf(ConversationType.Direct, ConversationType.BusinessCustomer) &&
            conversation.memberUids.contains(currentUid)
    }
}
