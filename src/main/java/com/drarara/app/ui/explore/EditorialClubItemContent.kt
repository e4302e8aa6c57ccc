/*
 * Draws one club row for a list: it takes the club at the given index, asks ClubMembershipPolicy
 * for its primary action from the user id and the joined and pending id sets, then passes both to
 * EditorialClubRow with click handlers bound to that club.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.drarara.app.model.Club
import com.drarara.app.model.ClubMembershipPolicy

internal class EditorialClubItemContent(
    private val items: List<Club>,
    private val currentUserId: String,
    private val joinedClubIds: Set<String>,
    private val pendingClubRequestIds: Set<String>,
    private val onClubClick: (Club) -> Unit,
    private val onClubAction: (Club) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or this throws.
        val club = items[index]
        val action = ClubMembershipPolicy.primaryAction(
            club = club,
            currentUid = currentUserId,
            activeClubIds = joinedClubIds,
            pendingClubIds = pendingClubRequestIds
        )
        EditorialClubRow(
            club = club,
            action = action,
            onClick = remember(onClubClick, club) {
                { onClubClick(club) }
            },
            onAction = remember(onClubAction, club) {
                { onClubAction(club) }
            }
        )
    }
}
