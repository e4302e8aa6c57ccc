/*
 * Draws a lazy-list item as a 148 dp wide rounded card labelled "Clear contacts", filled with the
 * theme's surfaceVariant colour; tapping it calls the stored callback.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ClearContactsItem(
    private val onClearContacts: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        // The Surface itself takes the click, so a tap anywhere on the card, including the 16 dp
        // padding around the text, calls onClearContacts.
        Surface(
            onClick = this.onClearContacts,
            modifier = Modifier.width(148.dp),
            shape = RoundedCornerShape(22.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            Text(text = "Clear contacts", modifier = Modifier.padding(16.dp))
        }
    }
}
