package com.drarara.app.ui.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.ui.business.businessMuted
import com.drarara.app.ui.business.businessSecondary

/** Sends a password reset link, then returns to Login with [onSent]'s notice. */
@Composable
internal fun ForgotPasswordScreen(
    authRepository: AuthRepository,
    onSent: (String) -> Unit,
    onNavigate: (AuthRoute) -> Unit,
    modifier: Modifier = Modifier,
) {
    var email by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    AuthScreenColumn(title = "Reset password", modifier = modifier) {
        Text("Enter your account email and we'll send you a link to reset your password.", color = businessMuted)
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth())
        AuthError(error)
        Button(
            onClick = {
                busy = true
                authRepository.sendPasswordResetEmail(email) { result ->
                    busy = false
                    error = authResultMessage(result)
                    // The same notice for every address, so it does not reveal which have accounts.
                    if (result is AuthResult.Success) onSent("If an account exists for that email, a reset link is on its way.")
                }
            },
            enabled = !busy,
            colors = ButtonDefaults.buttonColors(containerColor = businessSecondary),
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (busy) "Sending..." else "Send reset link") }
        TextButton(onClick = { onNavigate(AuthRoute.Login) }) { Text("Back to log in") }
    }
}
