/*
 * Draws the option at index i as a pill-shaped chip, using primary colors when it equals selected
 * and surface-variant colors otherwise. A tap only reports the option through onSelected, so the
 * caller must update selected for the highlight to move.
 */
package com.drarara.app.ui.business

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

// Selectable chip for one option; highlighted when it equals the current selection.
@Composable
internal fun LazyItemScope.BusinessChoiceSectionItem(
    items: List<String>,
    selected: String,
    onSelected: (String) -> Unit,
    i: Int
) {
    // i must be a valid index into items, or this throws.
    val item = items[i]
    // This is plain string equality, so duplicate labels in items are highlighted together.
    val selectedChoice = selected == item
    Surface(
        onClick = { onSelected(item) },
        shape = RoundedCornerShape(50),
        color = if (selectedChoice) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Text(
            item,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = if (selectedChoice) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
