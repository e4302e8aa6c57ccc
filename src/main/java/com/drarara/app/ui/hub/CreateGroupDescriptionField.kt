/*
 * Renders the create-group dialog's description input as a full-width outlined text field of up to
 * three lines. It reads and writes a string state that the caller owns, so the caller can read
 * back whatever was typed.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Description field of the create-group dialog. */
internal class CreateGroupDescriptionField(private val descriptionState: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val description = descriptionState.value
        // Remembered per state object, so the change handler keeps its identity across
        // recompositions instead of being rebuilt each time.
        val onValueChange =
            remember(descriptionState) { { value: String -> descriptionState.value = value } }
        OutlinedTextField(
            value = description,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { groupDescriptionFieldLabel() },
            maxLines = 3,
        )
    }
}
