/*
 * Shows the submit button label for the ad draft form, switching between a saving message and a
 * create prompt whenever the shared saving flag changes.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.AdDraftFormButtonLabel(saving: MutableState<Boolean>) {
    Text(
        if (saving.value) "Saving..." else "Create Ad Draft",
        fontWeight = FontWeight.SemiBold,
        fontFamily = businessBodyFont
    )
}
