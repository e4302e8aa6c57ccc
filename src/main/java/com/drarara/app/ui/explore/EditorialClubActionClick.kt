/*
 * Pairs a club with its action callback as a no-argument handler that passes that club.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.Club

private class EditorialClubActionClick(
    private val onClubAction: (Club) -> Unit,
    private val club: Club
) : () -> Unit {
    override fun invoke() {
        onClubAction(club)
    }
}
