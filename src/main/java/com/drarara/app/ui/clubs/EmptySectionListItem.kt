/*
 * Shows the empty-state message for a club section, with the text chosen by emptyTextFor from the
 * section given at construction.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class EmptySectionListItem(
    private val selectedSection: ClubSection,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The row fills the full width and uses more vertical padding (36dp) than the club rows
        // (7dp).
        EmptySectionState(
            text = emptyTextFor(selectedSection),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 36.dp),
        )
    }
}
