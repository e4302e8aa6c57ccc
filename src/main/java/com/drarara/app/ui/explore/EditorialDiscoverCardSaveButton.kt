/*
 * Wraps the bookmark icon in a circular surface filled with the palette's surface colour at 92%
 * opacity.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal class EditorialDiscoverCardSaveButton(
    private val palette: EditorialExplorePalette,
    private val isSaved: Boolean,
) {
    @Composable
    operator fun invoke() {
        Surface(
            shape = CircleShape,
            color = palette.surface.copy(alpha = 0.92f),
        ) {
            // Builds an icon object with the same flag and palette and calls it at once to emit
            // its content inside the surface.
            EditorialDiscoverCardSaveIcon(isSaved, palette)()
        }
    }
}
