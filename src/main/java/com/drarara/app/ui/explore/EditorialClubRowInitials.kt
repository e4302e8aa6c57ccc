/*
 * Shows a club's initials as bold accent-coloured text padded by 12dp on every side.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club

internal class EditorialClubRowInitials(
    private val club: Club,
    private val palette: EditorialExplorePalette,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = club.name.take(2).uppercase(),
            modifier = Modifier.padding(12.dp),
            color = palette.accent,
            fontWeight = FontWeight.Bold,
            fontFamily = exploreBodyFont,
        )
    }
}
