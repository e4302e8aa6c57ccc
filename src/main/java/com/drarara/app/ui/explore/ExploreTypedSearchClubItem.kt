/*
 * Renders one club row of a lazy list: the club at the given index, which must be within items,
 * gets its primary membership action for the current user, and both go to ClubSearchRow with click
 * handlers bound to that club.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.drarara.app.model.Club
import com.drarara.app.model.ClubMembershipPolicy

class ExploreTypedSearchClubItem(
    private val items: List<Club>,
    private val currentUserId: String,
    private val joinedClubIds: Set<String>,
    private val pendingClubRequestIds: Set<String>,
    private val onClubClick: (Club) -> Unit,
    private val onClubAction: (Club) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit
{
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val club = items[index]
        val action = ClubMembershipPolicy.primaryAction(
        club,
        currentUserId,
        joinedClubIds,
        pendingClubRequestIds,
        )
        ClubSearchRow(
        club,
        action,
        remember(onClubClick, club) { { onClubClick(club) } },
        remember(onClubAction, club) { { onClubAction(club) } },
        )
    }
}
