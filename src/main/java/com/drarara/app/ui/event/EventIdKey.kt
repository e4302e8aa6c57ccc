/*
 * Exposes an event's eventId as a plain (LocalEvent) -> String function value.
 */
package com.drarara.app.ui.event

import com.drarara.app.model.LocalEvent

private object EventIdKey : (LocalEvent) -> String {
    override fun invoke(event: LocalEvent): String = event.eventId
}
