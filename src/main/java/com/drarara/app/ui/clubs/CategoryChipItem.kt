/*
 * Draws one pill-shaped chip colored by whether the shared selected category equals its filter;
 * tapping it stores its filter there, which recolors every chip reading that state.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CategoryChipItem(
    filter: String,
    selectedCategory: MutableState<String>,
) {
    val selected = selectedCategory.value == filter
    // The click action is remembered per state and filter, so recompositions reuse one
    // CategorySelectAction.
    Surface(
        onClick = remember(selectedCategory, filter) { CategorySelectAction(filter, selectedCategory) },
        shape = RoundedCornerShape(50),
        color = if (selected) MaterialTheme.colorScheme.secondary
        else MaterialTheme.colorScheme.surface,
    ) {
        CategoryChipLabel(selected = selected, filter = filter)
    }
}
