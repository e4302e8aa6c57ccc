/*
 * Wraps one ticket and a callback into a no-argument function that opens it.
 */
package com.drarara.app.ui.event

import com.drarara.app.model.EventTicket

class EventTicketOpenAction(
    private val onOpen: (EventTicket) -> Unit,
    private val ticket: EventTicket,
) : () -> Unit {

    override operator fun invoke() {
        onOpen(ticket)
    }
}
