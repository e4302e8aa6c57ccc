/*
 * Binds a share callback to one moment as a no-argument action.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

/**
 * Invoking it calls onMomentShare with the captured moment.
 */
internal class MomentShareAction(
    private val onMomentShare: (LocalMoment) -> Unit,
    private val moment: LocalMoment
) : () -> Unit {
    override fun invoke() = onMomentShare(moment)
}
