/*
 * Draws one option from items as a pill-shaped, clickable surface (a 50 percent corner radius) and
 * shows it in primary colors when it equals selected. Tapping it passes that option string to
 * onSelected.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shows one selectable club choice chip.
 */
class ClubChoiceItemContent(
    private val items: List<Any?>,
    private val selected: String,
    private val onSelected: (String) -> Unit
    ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The entry at index must exist and be a non-null String, otherwise the lookup or the cast
        // throws.
        val option = items[index] as String
        // Selection is plain string equality. With selected "Chess" and items ["Books", "Chess"],
        // only index 1 is highlighted, and repeated option strings would all be highlighted.
        val isSelected = selected == option
        Surface(
            onClick = { onSelected(option) },
            shape = RoundedCornerShape(50),
            color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
        )
         {
        Text(
            text = option,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
         }
    }
}
