/*
 * Renders the stored label as plain Text when invoked as a composable within a row's content.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class FriendConnectionRowSecondaryText(private val secondaryLabel: String) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(text = secondaryLabel)
    }
}
