/*
 * Binds a report callback to one moment as a no-argument action.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

/**
 * Invoking it calls onMomentReport with the captured moment.
 */
internal class MomentReportAction(
    private val onMomentReport: (LocalMoment) -> Unit,
    private val moment: LocalMoment
) : () -> Unit {
    override fun invoke() = onMomentReport(moment)
}
