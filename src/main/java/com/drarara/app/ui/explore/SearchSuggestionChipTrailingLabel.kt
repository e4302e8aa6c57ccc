/*
 * Slot content that shows the trailing label as Text with default style and color. It takes a
 * RowScope argument so it fits a row-scoped slot.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SearchSuggestionChipTrailingLabel(
    private val trailingLabel: String
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = trailingLabel
        )
    }
}
