/*
 * Draws one pill-shaped, clickable filter chip in a lazy list. The caller owns the selected
 * filter, and a click passes this chip's own label back to the caller.
 */
package com.drarara.app.ui.home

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
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.HomeFeedFilterItem(
    filter: String,
    selectedFilter: String,
    onFilterSelected: (String) -> Unit
) {
    // Selection is plain string equality, so two chips with the same label would both show as
    // selected.
    val isSel = selectedFilter == filter
    // A 50 percent corner radius fully rounds both ends, which gives the pill shape.
    val shape = RoundedCornerShape(50)
    val bgColor = if (isSel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    Surface(
        onClick = { onFilterSelected(filter) },
        shape = shape,
        color = bgColor,
    ) {
        Text(
            text = filter,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            color = if (isSel) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (isSel) FontWeight.Bold else FontWeight.SemiBold,
            fontSize = 13.sp
        )
    }
}
