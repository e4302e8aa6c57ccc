/*
 * Turns a host's profile into field maps for an event's participant records. Both builders emit
 * the same keys. They cap display name, handle and avatar at 100, 60 and 500 characters, mark the
 * entry joined and not checked in, and write the given now value to both joinedAt and updatedAt.
 * They differ only in role and ticket fields.
 */
package com.drarara.app.model

internal data class EventHostProfile(
    val uid: String,
    val displayName: String,
    val handle: String,
    val avatar: String,
    val accountType: EventAccountType
) {
    /**
     * The ticket sequence and number are stored exactly as the caller passes them. A 150-character
     * display name is stored as its first 100 characters.
     */
    fun toParticipant(
        eventId: String,
        participantId: String,
        ticketSequence: Int,
        ticketNumber: String,
        now: Any
    ): Map<String, Any?> {
        return mapOf(
            "participantId" to participantId,
            "eventId" to eventId,
            "uid" to uid,
            "displayName" to displayName.take(100),
            "handle" to handle.take(60),
            "avatarUrl" to avatar.take(500),
            "accountType" to accountType.firestoreValue,
            "role" to EventParticipantRole.Participant.firestoreValue,
            "status" to EventParticipantStatus.Joined.firestoreValue,
            "ticketSequence" to ticketSequence,
            "ticketNumber" to ticketNumber,
            "joinedAt" to now,
            "checkedIn" to false,
            "checkedInAt" to null,
            "checkedInByUid" to null,
            "updatedAt" to now
        )
    }

    /**
     * Builds the host's own entry with ticket sequence 0 and no caller-supplied ticket number.
     */
    fun toHostParticipant(eventId: String, participantId: String, now: Any): Map<String, Any?> {
        return mapOf(
            "participantId" to participantId,
            "eventId" to eventId,
            "uid" to uid,
            "displayName" to displayName.take(100),
            "handle" to handle.take(60),
            "avatarUrl" to avatar.take(500),
            "accountType" to accountType.firestoreValue,
            "role" to EventParticipantRole.Host.firestoreValue,
            "status" to EventParticipantStatus.Joined.firestoreValue,
            "ticketSequence" to 0,
            "ticketNumber" to "",
            "joinedAt" to now,
            "checkedIn" to false,
            "checkedInAt" to null,
            "checkedInByUid" to null,
            "updatedAt" to now
        )
    }
}
