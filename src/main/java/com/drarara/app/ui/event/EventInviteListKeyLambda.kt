package com.drarara.app.ui.event

import com.drarara.app.model.EventInvite

class EventInviteListKeyLambda(
    private val key: Function1<Any, Any>,
    private val items: List<EventInvite>
) : Function1<Int, Any> {
    /**
     * Looks up the invite at index and returns the caller's key for it; an out-of-range index
     * throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
