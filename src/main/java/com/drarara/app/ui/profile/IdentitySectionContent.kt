/*
 * Renders name, username and bio inputs whose text and validation live in MutableState holders
 * owned by the caller. Each field reads its error flag from the shared validation object, and
 * typing writes the text back and resets just that field's flag, keeping the others.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.UserProfileValidation

/**
 * While validation is null, copy on it stays null and every isError check compares null with true,
 * so no field is marked.
 */
internal class IdentitySectionContent(
    private val fullName: MutableState<String>,
    private val username: MutableState<String>,
    private val bio: MutableState<String>,
    private val validation: MutableState<UserProfileValidation?>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Editing a field clears that field's validation error.
        ProfileTextField(
            value = fullName.value,
            onValueChange = { value ->
                fullName.value = value
                validation.value = validation.value?.copy(fullNameError = false)
            },
            label = "Full name",
            placeholder = "Asha Verma",
            isError = validation.value?.fullNameError == true,
        )

        ProfileTextField(
            value = username.value,
            onValueChange = { value ->
                username.value = value
                validation.value = validation.value?.copy(usernameError = false)
            },
            label = "Username",
            placeholder = "@asha_local",
            isError = validation.value?.usernameError == true,
        )

        // The counter is display only: 130 typed characters show 130/120, and only bioTooLongError
        // flags the field.
        ProfileTextField(
            value = bio.value,
            onValueChange = { value ->
                bio.value = value
                validation.value = validation.value?.copy(bioTooLongError = false)
            },
            label = "Bio",
            placeholder = "Short local intro",
            isError = validation.value?.bioTooLongError == true,
            minLines = 3,
            supportingText = "${bio.value.length}/120 characters",
        )
    }
}
