/*
 * Checks when a user may start a call in a direct chat, and which status changes each side of a
 * ringing call may make. A start passes only for a member of a two-person chat with an existing
 * friendship. A duplicate member list, a changed source friendship id or a missing friendship each
 * yields an error. A ringing call may be cancelled by the caller and declined by the callee. The
 * callee may mark it missed only once the time reaches expiresAt.
 */
package com.drarara.app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallAccessPolicyTest {
    /**
     * A direct chat between "a" and "b" whose conversation id and source friendship id are both
     * "a_b". Every other field is empty or zero.
     */
    private val chat = DirectConversation(
        conversationId = "a_b", type = ConversationType.Direct, memberUids = listOf("a", "b"),
        memberNames = emptyMap(), memberUsernames = emptyMap(), memberAvatars = emptyMap(), title = "", avatar = "",
        createdAt = 0L, updatedAt = 0L, lastMessage = "", lastMessageAt = 0L, lastSenderUid = "",
        unreadCounts = emptyMap(), sourceFriendshipId = "a_b"
    )

    @Test
    fun onlyAcceptedFriendsInTheirOwnDirectChatMayCall() {
        assertNull(CallAccessPolicy.startError("a", chat, friendshipExists = true))
        assertEquals(CallAccessPolicy.DIRECT_FRIENDS_ONLY_MESSAGE, CallAccessPolicy.startError("a", chat, friendshipExists = false))
        assertEquals(CallAccessPolicy.NOT_PARTICIPANT_MESSAGE, CallAccessPolicy.startError("c", chat, friendshipExists = true))
        // A member list holding "a" twice yields the self-call error, not a pass.
        assertEquals(CallAccessPolicy.SELF_CALL_MESSAGE, CallAccessPolicy.startError("a", chat.copy(memberUids = listOf("a", "a")), true))
        assertEquals(CallAccessPolicy.DIRECT_FRIENDS_ONLY_MESSAGE, CallAccessPolicy.startError("a", chat.copy(sourceFriendshipId = "x"), true))
    }

    @Test
    fun ringingCallsMoveOnlyByTheRightSide() {
        // Caller "a" rings callee "b"; the call expires at 30_000.
        val call = CallRequest("call", "a_b", CallType.Audio, CallStatus.Ringing, CallParticipant("a", "A", "a", ""),
            CallParticipant("b", "B", "b", ""), createdAt = 0L, updatedAt = 0L, expiresAt = 30_000L)
        assertNull(CallAccessPolicy.transitionError("a", call, CallStatus.Cancelled, 1L))
        assertEquals(CallAccessPolicy.INVALID_TRANSITION_MESSAGE, CallAccessPolicy.transitionError("a", call, CallStatus.Accepted, 1L))
        assertNull(CallAccessPolicy.transitionError("b", call, CallStatus.Declined, 1L))
        // Missed is refused at 29_999 and accepted at 30_000, so reaching expiresAt exactly is
        // enough.
        assertEquals(CallAccessPolicy.INVALID_TRANSITION_MESSAGE, CallAccessPolicy.transitionError("b", call, CallStatus.Missed, 29_999L))
        assertNull(CallAccessPolicy.transitionError("b", call, CallStatus.Missed, 30_000L))
        // The outsider "c" gets the participant error even when asking for Ended.
        assertEquals(CallAccessPolicy.NOT_PARTICIPANT_MESSAGE, CallAccessPolicy.transitionError("c", call, CallStatus.Ended, 1L))
    }
}
