/*
 * Pairs an event with one participant's entry to form a ticket.
 */
package com.drarara.app.model

data class EventTicket(
    val event: LocalEvent,
    val participant: EventParticipant,
)
