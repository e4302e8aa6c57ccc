/*
 * Invoked as a composable inside a row, it renders the stored name as bold Text, the same weight
 * GroupMessageRowActionText uses.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

class GroupMessageRowNameText(private val name: String) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = name,
            fontWeight = FontWeight.Bold,
        )
    }
}
