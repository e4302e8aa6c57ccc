/*
 * Draws one pill-shaped, clickable chip for a string filter at a given index of a lazy list. It
 * looks up the string, checks whether it matches the selected filter, and picks matching
 * background and text colors.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class FilterRowItemsContent(
    private val items: List<String>,
    private val selectedFilter: String,
    private val onFilterSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must fall within items, or List.get throws; the item count given to the lazy
        // list must equal items.size.
        val filter = items[index]
        // Plain string equality, so every duplicate of the selected label also shows as selected.
        val isSelected = selectedFilter == filter
        // Keyed on the callback and the filter, so the same click lambda is reused across
        // recompositions until either one changes.
        val onClick = remember(onFilterSelected, filter) {
            {
                onFilterSelected(filter)
            }
        }
        Surface(
            onClick = onClick,
            shape = RoundedCornerShape(50),
            color = if (isSelected) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.surface
            }
        ) {
            Text(
                text = filter,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                style = MaterialTheme.typography.labelMedium,
                color = if (isSelected) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                fontWeight = FontWeight.Bold
            )
        }
    }
}
