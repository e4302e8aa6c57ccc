/*
 * Draws a bookmark icon button whose icon and spoken description follow isSaved. It holds no
 * state, so a tap changes nothing until the caller passes in the new value.
 */
package com.drarara.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Bookmark toggle: filled while saved. The caller owns the saved state and flips it in onClick.
 */
@Composable
fun SaveBookmarkButton(
    isSaved: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(onClick = onClick, modifier = modifier) {
        // The description names what a tap will do, so screen readers announce "Save" or "Remove
        // from saved".
        Icon(
            imageVector = if (isSaved) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
            contentDescription = if (isSaved) "Remove from saved" else "Save",
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
