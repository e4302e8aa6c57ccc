/*
 * Binds a hide callback to one moment as a no-argument action.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

/**
 * Invoking it calls onMomentHide with the captured moment.
 */
internal class MomentHideAction(
    private val onMomentHide: (LocalMoment) -> Unit,
    private val moment: LocalMoment
) : () -> Unit {
    override fun invoke() = onMomentHide(moment)
}
