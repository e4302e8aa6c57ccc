/*
 * Maps a list index to its event's content type by applying contentType to items[i].
 */
package com.drarara.app.ui.event

import com.drarara.app.model.LocalEvent

class HostedEventListContentTypeLambda(
    private val contentType: (LocalEvent) -> Any?,
    private val items: List<LocalEvent>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
