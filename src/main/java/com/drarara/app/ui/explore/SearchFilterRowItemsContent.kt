/*
 * Draws one clickable, pill-shaped SmartFilter chip at a lazy-list index. It works like the string
 * filter chip, but its labels come from filter.label and it uses slightly larger padding.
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

internal class SearchFilterRowItemsContent(
    private val items: List<SmartFilter>,
    private val selected: SmartFilter,
    private val onSelected: (SmartFilter) -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // An out-of-range index throws, so the count given to the lazy list must match items.size.
        val filter = items[index]
        // Uses SmartFilter's equals, so every item equal to selected is highlighted, not only the
        // same instance.
        val isSelected = selected == filter
        // Keeping the click lambda stable until onSelected or the filter changes means Surface is
        // not handed a new onClick on each recomposition.
        val onClick = remember(onSelected, filter) {
            {
                onSelected(filter)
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
                text = filter.label,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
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
