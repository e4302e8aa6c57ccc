/*
 * Adds one chip per string to the enclosing flow row, which wraps chips onto new lines when space
 * runs out, and an empty list draws nothing.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.EmojiChipRowContent(
    values: List<String>
) {
    values.forEach { value ->
        Surface(
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.surfaceVariant,
            content = { EmojiChipLabel(value) }
        )
    }
}
