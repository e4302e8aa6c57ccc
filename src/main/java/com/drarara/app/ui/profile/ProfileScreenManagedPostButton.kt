/*
 * Shows a text button with no label that clears the shared moment state when tapped.
 */
package com.drarara.app.ui.profile

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.drarara.app.model.LocalMoment

internal class ProfileScreenManagedPostButton(
    private val state: MutableState<LocalMoment?>
) {
    @Composable
    operator fun invoke() {
        // Writing null makes any composable reading this state recompose.
        TextButton(
            onClick = {
                state.value = null
            }
        ) { }
    }
}
