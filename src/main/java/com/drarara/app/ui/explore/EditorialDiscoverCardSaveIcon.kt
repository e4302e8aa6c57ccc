/*
 * Draws the save toggle's bookmark glyph in the accent colour, filled when the item is saved and
 * outlined otherwise.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EditorialDiscoverCardSaveIcon(
    private val isSaved: Boolean,
    private val palette: EditorialExplorePalette,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isSaved) Icons.Outlined.Bookmark else Icons.Outlined.BookmarkBorder,
            contentDescription = if (isSaved) "Remove saved item" else "Save item",
            modifier =
                Modifier
                    .padding(7.dp)
                    .size(15.dp),
            tint = palette.accent,
        )
    }
}
