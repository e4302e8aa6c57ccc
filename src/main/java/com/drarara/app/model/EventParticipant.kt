/*
 * Describes one user's entry in one event: identity, display fields, role, status and ticket
 * numbering, with the check-in flag false and its time and checker null by default.
 */
package com.drarara.app.model

data class EventParticipant(
    val participantId: String,
    val eventId: String,
    val uid: String,
    val displayName: String,
    val handle: String,
    val avatarUrl: String = "",
    val accountType: EventAccountType,
    val role: EventParticipantRole,
    val status: EventParticipantStatus,
    val ticketSequence: Int,
    val ticketNumber: String,
    val joinedAtMillis: Long,
    val checkedIn: Boolean = false,
    val checkedInAtMillis: Long? = null,
    val checkedInByUid: String? = null,
)
