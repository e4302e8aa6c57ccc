package com.drarara.app.ui.event

import com.drarara.app.model.EventInvite

class EventInviteListContentTypeLambda(
    private val contentType: Function1<Any, Any>,
    private val items: List<EventInvite>
) : Function1<Int, Any> {
    /**
     * Looks up the invite at index and returns its content type; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
