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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.platform.AppTelemetry
import com.drarara.app.ui.business.businessMuted
import com.drarara.app.ui.business.businessSecondary

/** Email log-in; the repository validates the email and reports a wrong password. */
@Composable
internal fun LoginScreen(
    authRepository: AuthRepository,
    notice: String?,
    onNavigate: (AuthRoute) -> Unit,
    onSessionChanged: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    AuthScreenColumn(title = "Log in", modifier = modifier) {
        if (notice != null) Text(notice, color = businessMuted)
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth())
        OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true,
            visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = { TextButton(onClick = { showPassword = !showPassword }) { with(PasswordVisibilityToggleContent(showPassword)) { Content() } } },
            modifier = Modifier.fillMaxWidth())
        AuthError(error)
        Button(
            onClick = {
                busy.value = true
                error = null
                authRepository.beginLogin()
                authRepository.signInWithEmail(email, password) { result ->
                    busy.value = false
                    error = authResultMessage(result)
                    // NeedsAccountType leaves the user signed in without an account; the shell
                    // then shows Welcome to choose the type.
                    if (result is AuthResult.Success) AppTelemetry.authSucceeded("login", authRepository.activeSession()?.accountType?.label.orEmpty())
                    if (result is AuthResult.Success || result == AuthResult.NeedsAccountType) onSessionChanged()
                }
            },
            enabled = !busy.value,
            colors = ButtonDefaults.buttonColors(containerColor = businessSecondary),
            modifier = Modifier.fillMaxWidth(),
        ) { with(LoginScreenBusyButtonContent(busy)) { Content() } }
        TextButton(onClick = { onNavigate(AuthRoute.ForgotPassword) }) { Text("Forgot password?") }
        TextButton(onClick = { onNavigate(AuthRoute.Welcome) }) { Text("New here? Create an account") }
    }
}
