/*
 * Binds a save callback to one moment as a no-argument action.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

/**
 * Invoking it calls onMomentSave with the captured moment.
 */
internal class MomentSaveAction(
    private val onMomentSave: (LocalMoment) -> Unit,
    private val moment: LocalMoment
) : () -> Unit {
    override fun invoke() = onMomentSave(moment)
}
