/*
 * Checks whether the current user may start an audio call in a direct conversation and whether a
 * call may change status, returning a user-facing message, or null when allowed. Rules are checked
 * in a fixed order, so the first failure picks the message; canShowRealCallButton reuses
 * startError.
 */
package com.drarara.app.model

object CallAccessPolicy {
    const val NOT_PARTICIPANT_MESSAGE =
        "You are not a member of this direct conversation."
    const val INVALID_TRANSITION_MESSAGE = "This call is no longer ringing."
    const val DIRECT_FRIENDS_ONLY_MESSAGE =
        "Audio calls are available only between accepted friends."
    const val SELF_CALL_MESSAGE = "You cannot call yourself."

    /**
     * Returns the single other member only for a Direct conversation with exactly two distinct
     * members that include currentUid; otherwise it returns null.
     */
    fun otherMemberUid(currentUid: String, conversation: DirectConversation?): String? {
        if (conversation == null) return null
        if (
            conversation.type != ConversationType.Direct ||
            conversation.memberUids.size != 2 ||
            conversation.memberUids.distinct().size != 2 ||
            currentUid !in conversation.memberUids
        ) {
            return null
        }
        return conversation.memberUids.singleOrNull { it != currentUid }
    }

    fun startError(
        currentUid: String,
        conversation: DirectConversation?,
        friendshipExists: Boolean
    ): String? {
        if (currentUid.isBlank()) return "Your session expired. Please log in again."
        if (
            conversation == null ||
            conversation.type != ConversationType.Direct ||
            !friendshipExists
        ) {
            return DIRECT_FRIENDS_ONLY_MESSAGE
        }
        if (currentUid !in conversation.memberUids) return NOT_PARTICIPANT_MESSAGE
        // A null here means the members are not two distinct users; if every member equals
        // currentUid, as in [a, a], it is reported as a self call.
        val otherUid = otherMemberUid(currentUid, conversation)
            ?: return if (conversation.memberUids.all { it == currentUid }) {
                SELF_CALL_MESSAGE
            } else {
                DIRECT_FRIENDS_ONLY_MESSAGE
            }
        if (otherUid == currentUid) return SELF_CALL_MESSAGE
        // The conversation id must equal the id of the friendship it came from.
        if (conversation.sourceFriendshipId != conversation.conversationId) {
            return DIRECT_FRIENDS_ONLY_MESSAGE
        }

        return null
    }

    fun canShowRealCallButton(
        currentUid: String,
        conversation: DirectConversation?,
        friendshipExists: Boolean
    ): Boolean = startError(currentUid, conversation, friendshipExists) == null

    fun transitionError(
        currentUid: String,
        call: CallRequest,
        newStatus: CallStatus,
        now: Long
    ): String? {
        if (!call.isParticipant(currentUid)) return NOT_PARTICIPANT_MESSAGE
        val valid = when {
            call.status == CallStatus.Ringing &&
                newStatus == CallStatus.Cancelled &&
                currentUid == call.caller.uid -> true
            call.status == CallStatus.Ringing &&
                newStatus in setOf(CallStatus.Accepted, CallStatus.Declined) &&
                currentUid == call.receiver.uid -> true
            // Missed needs no specific actor, only that now has reached timeoutAt; for example,
            // now 5000 with timeoutAt 5000 passes.
            call.status == CallStatus.Ringing &&
                newStatus == CallStatus.Missed &&
                now >= call.timeoutAt -> true
            // Either participant may end an accepted call; the participant check at the top still
            // applies.
            call.status == CallStatus.Accepted &&
                newStatus == CallStatus.Ended -> true
            else -> false
        }
        return if (valid) null else INVALID_TRANSITION_MESSAGE
    }
}
