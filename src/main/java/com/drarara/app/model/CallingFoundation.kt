/*
 * Holds shared call helpers that turn a status into chat message text, a message id, and history
 * text.
 */
package com.drarara.app.model

const val CALL_RING_TIMEOUT_MS = 45_000L

fun callSystemMessage(status: CallStatus): String = when (status) {
    CallStatus.Ringing -> "Audio call requested"
    CallStatus.Accepted -> "Audio call accepted"
    CallStatus.Declined -> "Call declined"
    CallStatus.Missed -> "Missed audio call"
    CallStatus.Cancelled -> "Call cancelled"
    CallStatus.Ended -> "Audio call ended"
}

/**
 * For example, call "abc" with Missed gives "abc_missed", so each call has one id per status.
 */
fun callSystemMessageId(callId: String, status: CallStatus): String = "${callId}_${status.firestoreValue}"

/**
 * Only finished calls produce history text; Ringing and Accepted return null.
 */
fun callHistoryMessage(status: CallStatus): String? = when (status) {
    CallStatus.Ringing,
    CallStatus.Accepted -> null
    CallStatus.Declined,
    CallStatus.Missed,
    CallStatus.Cancelled,
    CallStatus.Ended -> callSystemMessage(status)
}
