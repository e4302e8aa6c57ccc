/*
 * Shows the bookmark icon on a Flash card as a composable function object. The saved flag picks
 * both the glyph and the spoken description, so screen readers announce the action a tap would
 * take.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EditorialFlashCardSaveIcon(
    private val isSaved: Boolean,
    private val palette: EditorialExplorePalette,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Saved shows the filled Bookmark and offers removal, while unsaved shows BookmarkBorder
        // and offers saving. It uses the muted palette tint at 15 dp.
        Icon(
            imageVector = if (isSaved) Icons.Outlined.Bookmark else Icons.Outlined.BookmarkBorder,
            contentDescription = if (isSaved) "Remove saved Flash" else "Save Flash",
            modifier = Modifier.size(15.dp),
            tint = palette.muted,
        )
    }
}
