/*
 * Binds a like callback to one moment as a no-argument action.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

/**
 * Invoking it calls onMomentLike with the captured moment.
 */
internal class MomentLikeAction(
    private val onMomentLike: (LocalMoment) -> Unit,
    private val moment: LocalMoment
) : () -> Unit {
    override fun invoke() = onMomentLike(moment)
}
