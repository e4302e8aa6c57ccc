/*
 * Builds one section chip for a lazy row from an index into the sections list. The chip is
 * highlighted when its section equals the selected one, and taps are reported through a remembered
 * click action.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

// Selectable chip for one club section in the horizontal section list.
@Composable
internal fun LazyItemScope.ItemContent(
    index: Int,
    items: List<ClubSection>,
    selectedSection: ClubSection,
    onSectionSelected: (ClubSection) -> Unit,
) {
    // index must lie within items, because an out-of-range index throws.
    val section = items[index]
    val selected = section == selectedSection
    // Keying remember on the callback and the section keeps the same click object across
    // recompositions until either of them changes.
    val onClick = remember(onSectionSelected, section) { SectionClickAction(onSectionSelected, section) }
    val shape = RoundedCornerShape(14.dp)
    val color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    Surface(onClick = onClick, shape = shape, color = color) {
        SectionLabel(section, selected)
    }
}
