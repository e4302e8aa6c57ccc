/*
 * Binds a reply callback to one moment as a no-argument action.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

/**
 * Invoking it calls onMomentReply with the captured moment.
 */
internal class MomentReplyAction(
    private val onMomentReply: (LocalMoment) -> Unit,
    private val moment: LocalMoment
) : () -> Unit {
    override fun invoke() = onMomentReply(moment)
}
