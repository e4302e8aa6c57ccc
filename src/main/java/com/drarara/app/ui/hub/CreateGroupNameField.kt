/*
 * Renders the create-group dialog's group-name input as a full-width, single-line outlined text
 * field. It is bound to a string state the caller owns, and each edit writes the raw, untrimmed
 * text back.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Group name field of the create-group dialog. */
internal class CreateGroupNameField(private val nameState: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val name = nameState.value
        // Remembered per state object, so the change handler is not recreated on every
        // recomposition.
        val onValueChange = remember(nameState) { { value: String -> nameState.value = value } }
        OutlinedTextField(
            value = name,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { groupNameFieldLabel() },
            singleLine = true,
        )
    }
}
