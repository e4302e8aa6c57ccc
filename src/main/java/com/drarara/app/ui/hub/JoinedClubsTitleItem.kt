/*
 * Renders the Joined Clubs section title as a lazy-list item, using the size of the filtered
 * unlocked clubs list as its count.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.Club

internal class JoinedClubsTitleItem(
    private val filteredUnlockedClubs: List<Club>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MessageSectionTitle("Joined Clubs", filteredUnlockedClubs.size)
    }
}
