/*
 * Renders a club row's primary action as a short bold label whose wording and colour both follow
 * the ClubPrimaryAction passed in alongside the palette.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.ClubPrimaryAction

internal class EditorialClubRowAction(
    private val action: ClubPrimaryAction,
    private val palette: EditorialExplorePalette,
) {
    @Composable
    operator fun invoke() {
        Text(
            text =
                when (action) {
                    ClubPrimaryAction.Join -> "Join"
                    ClubPrimaryAction.Request -> "Request"
                    ClubPrimaryAction.Requested -> "Requested"
                    ClubPrimaryAction.OpenChat -> "Open chat"
                },
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = if (action == ClubPrimaryAction.Requested) palette.muted else Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = exploreBodyFont,
        )
    }
}
