/*
 * Lazy list item that shows the mode row with the given mode marked as selected.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExploreModeItem(
    private val selectedMode: ExploreMode,
    private val selectedModeName: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // A pick stores only the chosen mode's name, so the shared state holds a String rather
        // than an ExploreMode.
        ExploreModeRow(
            selectedMode = selectedMode,
            onModeSelected = { mode -> selectedModeName.value = mode.name }
        )
    }
}
