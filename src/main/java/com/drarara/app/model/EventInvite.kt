/*
 * Holds one invitation to an event between two users, with its status and millisecond timestamps
 * that default to 0.
 */
package com.drarara.app.model

data class EventInvite(
    val inviteId: String,
    val eventId: String,
    val eventTitle: String,
    val fromUid: String,
    val toUid: String,
    val fromName: String,
    val fromHandle: String,
    val status: EventInviteStatus,
    val createdAtMillis: Long = 0L,
    val updatedAtMillis: Long = 0L
)
