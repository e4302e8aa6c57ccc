/*
 * A single stateless function object that maps a LocalMoment to its id.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.LocalMoment

internal object LocalMomentIdGetter : (LocalMoment) -> String {
    override fun invoke(moment: LocalMoment): String = moment.id
}
