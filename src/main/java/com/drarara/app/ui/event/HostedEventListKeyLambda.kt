/*
 * Maps a list index to the key of the event at that index.
 */
package com.drarara.app.ui.event

import com.drarara.app.model.LocalEvent

class HostedEventListKeyLambda(
    private val key: (LocalEvent) -> Any,
    private val items: List<LocalEvent>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
