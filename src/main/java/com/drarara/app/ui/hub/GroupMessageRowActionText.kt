/*
 * Invoked as a composable from a row's content lambda, it renders the stored action label as one
 * bold Text element.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

class GroupMessageRowActionText(private val actionLabel: String) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = actionLabel,
            fontWeight = FontWeight.Bold,
        )
    }
}
