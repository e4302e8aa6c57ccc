/*
 * Holds one call between two participants, with its type, status, creation and update times, and
 * the answer, end, ender and duration fields that stay null until set.
 */
package com.drarara.app.model

data class CallRequest(
    val callId: String,
    val conversationId: String,
    val type: CallType,
    val status: CallStatus,
    val caller: CallParticipant,
    val receiver: CallParticipant,
    val createdAt: Long,
    val updatedAt: Long,
    val answeredAt: Long? = null,
    val endedAt: Long? = null,
    val expiresAt: Long,
    val endedByUid: String? = null,
    val durationSeconds: Long? = null
) {
    /**
     * Reads expiresAt; no separate timeout is stored.
     */
    val timeoutAt: Long get() = expiresAt

    fun isParticipant(uid: String): Boolean = uid == caller.uid || uid == receiver.uid
}
