/*
 * Captures a club; each invocation passes it to the club-click callback.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.Club

internal class ClubClickAction(
    private val onClubClick: (Club) -> Unit,
    private val club: Club
) : () -> Unit {
    override fun invoke() {
        onClubClick(club)
    }
}
