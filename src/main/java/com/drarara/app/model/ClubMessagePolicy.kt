/*
 * Allows sending in a group chat only for a signed-in uid that is a member of a Club conversation.
 */
package com.drarara.app.model

object ClubMessagePolicy {
    const val NOT_MEMBER_MESSAGE = "Join this club before opening its group chat."

    fun canMessage(
        currentUid: String,
        conversation: DirectConversation?
    ): Boolean {
        if (currentUid.isBlank()) return false
        // A null conversation makes the safe call yield null, which fails the type check. After
        // that check the compiler treats conversation as non-null, so memberUids is read only for
        // Club conversations.
        return conversation?.type == ConversationType.Club &&
            currentUid in conversation.memberUids
    }
}
