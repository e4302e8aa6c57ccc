/*
 * Renders one tappable category chip for a lazy list, picking its label from items by index. A
 * chip counts as selected when its label equals selectedCategory, which switches the fill, border
 * colour and font weight together. Tapping passes the label string to onCategory, and the parent
 * decides the new selection.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class CategoryPickerItem(
    private val items: List<String>,
    private val selectedCategory: String,
    private val onCategory: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws instead of rendering
        // nothing.
        val category = items[index]
        // The match is exact and case-sensitive, so every duplicate entry matching
        // selectedCategory renders as selected.
        val selected = selectedCategory == category
        Surface(
            onClick = { onCategory(category) },
            shape = RoundedCornerShape(18.dp),
            color = if (selected) EventTeal else EventSurface,
            border = BorderStroke(1.dp, if (selected) EventNavy else EventLine),
        ) {
            // Text stays on a single unwrapped line and is clipped, not ellipsized, so long labels
            // are cut off and the chip height stays fixed.
            Text(
                category,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                color = EventNavy,
                fontWeight = if (selected) FontWeight.Black else FontWeight.SemiBold,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Clip,
            )
        }
    }
}
