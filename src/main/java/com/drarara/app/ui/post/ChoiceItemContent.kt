/*
 * Draws one pill-shaped chip (50% corner radius) for the string at a given index, shown in primary
 * colors when it equals selected; tapping the chip passes that string to onSelected.
 */
package com.drarara.app.ui.post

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

class ChoiceItemContent(
    private val items: List<String>,
    private val selected: String,
    private val onSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException, so the list that hosts these
        // chips must report exactly items.size entries.
        val item = items[index]
        // Plain string equality is used here, so if items holds duplicates, every copy of the
        // selected value is highlighted.
        val isSelected = selected == item
        // No selection state lives in this class; the highlight moves only when the caller
        // rebuilds it with a new selected value.
        Surface(
            onClick = { onSelected(item) },
            shape = RoundedCornerShape(50),
            color = if (isSelected) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            },
        ) {
            Text(
                text = item,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                color = if (isSelected) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }

}
