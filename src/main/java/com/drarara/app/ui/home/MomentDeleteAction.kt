/*
 * Binds a delete callback to one moment as a no-argument action.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

/**
 * Invoking it calls onMomentDelete with the captured moment.
 */
internal class MomentDeleteAction(
    private val onMomentDelete: (LocalMoment) -> Unit,
    private val moment: LocalMoment
) : () -> Unit {
    override fun invoke() = onMomentDelete(moment)
}
