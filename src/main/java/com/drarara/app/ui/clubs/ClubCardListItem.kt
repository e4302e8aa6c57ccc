/*
 * Renders one club card in a lazy list: invoke takes the club at the given index, works out
 * ownership and membership flags from the current user id and the two id sets, and routes the
 * card's action and open taps to the two callbacks with that club.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.ui.components.ClubCardItem

internal class ClubCardListItem(
    private val items: List<Club>,
    private val currentUserId: String,
    private val joinedClubIds: Set<String>,
    private val pendingClubRequestIds: Set<String>,
    private val onClubAction: (Club) -> Unit,
    private val onOpenClub: (Club) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because indexing a List outside its range throws.
        val club = items[index]
        // Ownership depends only on creatorId matching the current user; the membership sets play
        // no part in it.
        val isMine = club.creatorId == currentUserId
        // A pending join request counts as joined for the card's action state
        val isJoined = club.id in joinedClubIds || club.id in pendingClubRequestIds
        // isRequested holds only for a pending request with no membership yet, so a club found in
        // both sets shows as joined, not requested.
        ClubCardItem(
            club = club,
            isMine = isMine,
            isJoinedOrPending = isJoined,
            isRequested = club.id !in joinedClubIds && club.id in pendingClubRequestIds,
            onActionClick = { onClubAction(club) },
            onClick = { onOpenClub(club) },
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 7.dp),
        )
    }
}
