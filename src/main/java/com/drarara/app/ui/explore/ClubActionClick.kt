/*
 * Captures a club; each invocation passes that club to the action callback.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.Club

internal class ClubActionClick(
    private val onClubAction: (Club) -> Unit,
    private val club: Club
) : () -> Unit {
    override fun invoke() {
        onClubAction(club)
    }
}
