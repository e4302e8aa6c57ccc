/*
 * Builds the caption under the username field during local setup from two shared states: the typed
 * name and a status string.
 */
package com.drarara.app.ui.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.AuthValidators
import com.drarara.app.model.UsernameValidationResult

internal class LocalUserSetupFlowUsernameLabel(
    private val usernameValidation: UsernameValidationResult,
    private val username: MutableState<String>,
    private val usernameStatus: MutableState<String>
    ) {
    @Composable
    fun Content() {
        // A blank or whitespace-only entry shows a fixed sample handle; otherwise the text shown
        // is the value returned by AuthValidators.normalizeUsernameCandidate.
        val baseText = when {
            username.value.isBlank() -> {
                "Your profile: @demo_local"
            }
            else -> {
                "Your profile: @${AuthValidators.normalizeUsernameCandidate(
                    username.value
                )}"
            }
        }

        // Statuses must match exactly; any other value, empty included, shows only the profile
        // line, and Invalid prefers the validator's own error.
        val statusText = when (usernameStatus.value) {
            "Checking" -> "Checking username..."
            "Available" -> "$baseText · Available"
            "Taken" -> "This username is already taken."
            "Invalid" -> usernameValidation.error ?: "Username is invalid."
            else -> baseText
        }

        Text(statusText)
    }
}
