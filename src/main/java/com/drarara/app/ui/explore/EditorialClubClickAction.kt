/*
 * Pairs a club with its click callback as a no-argument handler that forwards that club.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.Club

private class EditorialClubClickAction(
    private val onClubClick: (Club) -> Unit,
    private val club: Club
) : () -> Unit {
    override fun invoke() {
        onClubClick(club)
    }
}
