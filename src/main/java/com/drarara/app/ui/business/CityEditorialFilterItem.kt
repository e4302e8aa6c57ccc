/*
 * Draws one pill-shaped filter chip in a lazy list, looking up its filter string by index and
 * highlighting it when that string equals selectedFilter. Tapping the chip only reports the filter
 * through onFilterSelected. The selection itself belongs to the caller, which must build a new
 * object with the updated selectedFilter before the highlight moves.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CityEditorialFilterItem(
    private val items: List<String>,
    private val selectedFilter: String,
    private val onFilterSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must be a valid position in items, or the lookup throws.
        val filter = items[index]
        // Selection is plain string equality, so if a name appears twice in items, both chips
        // highlight together.
        val selected = selectedFilter == filter
        Surface(
            onClick = { onFilterSelected(filter) },
            shape = RoundedCornerShape(50),
            color = if (selected) CityAccent else CitySurface,
            shadowElevation = if (selected) 4.dp else 2.dp
        ) {
            // The text is the glyph, two spaces, then the name; for example, "Food" shows as its
            // glyph followed by "  Food".
            Text(
                text = cityFilterGlyph(filter) + "  " + filter,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
                color = if (selected) Color.White else CityMuted,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
