/*
 * Shows every ClubSection entry as a pill in a horizontally scrolling row and highlights the one
 * equal to selectedSection. Unlike the category chips, this row holds no state: a tap only reports
 * the section to onSectionSelected, and the highlight moves only once the caller passes a new
 * selectedSection.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ClubsHubSectionRow(
    selectedSection: ClubSection,
    onSectionSelected: (ClubSection) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Entries appear in ClubSection's declaration order and are keyed by position, since no
        // key is given.
        items(ClubSection.entries) { section ->
            val isSelected = selectedSection == section
            Surface(
                onClick = { onSectionSelected(section) },
                shape = RoundedCornerShape(50),
                color = if (isSelected) MaterialTheme.colorScheme.tertiary
                else MaterialTheme.colorScheme.surface,
            ) {
                // Tertiary colors mark the selected pill, which keeps it distinct from the
                // secondary colors of selected category chips.
                Text(
                    text = section.label,
                    modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
                    color = if (isSelected) MaterialTheme.colorScheme.onTertiary
                    else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
