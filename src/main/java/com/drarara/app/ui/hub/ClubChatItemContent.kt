/*
 * Renders the club at one position of a lazy list as a padded chat row that is always built
 * locked.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.ui.clubs.ClubChatRow

@Composable
internal fun LazyItemScope.ClubChatItemContent(items: List<Club>, index: Int) {
    // Index must lie within items or this throws IndexOutOfBoundsException, so it should come from
    // the same list the lazy list was sized by.
    val club = items[index]
    // Every row built here is locked, so it ignores clicks.
    ClubChatRow(
        club = club,
        unlocked = false,
        onClick = {},
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 7.dp),
    )
}
