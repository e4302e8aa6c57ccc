/*
 * Draws one item of a media action row: the pair at the given index becomes a clickable
 * pill-shaped Surface, with fully rounded corners and the theme's surface-variant color, holding
 * its label.
 */
package com.drarara.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal class MediaActionRowItemContent(
    private val items: List<Pair<String, () -> Unit>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items; the pair splits into the label shown and the handler run
        // on click.
        val (label, onClick) = items[index]
        Surface(
            onClick = onClick,
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            MediaActionLabel(label)
        }
    }
}
