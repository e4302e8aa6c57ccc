/*
 * Renders one club's chat row in a lazy list, taking the club at the given index and passing a tap
 * on the row to onOpenClubChat with that club.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club

internal class ClubChatListItem(
    private val items: List<Club>,
    private val onOpenClubChat: (Club) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val club = items[index]
        // Every row built here has unlocked set to true, whatever the club.
        ClubChatRow(
            club = club,
            unlocked = true,
            onClick = { onOpenClubChat(club) },
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 7.dp),
        )
    }
}
