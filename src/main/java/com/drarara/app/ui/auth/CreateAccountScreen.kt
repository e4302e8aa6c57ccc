package com.drarara.app.ui.auth

import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.model.AuthValidators
import com.drarara.app.platform.AppTelemetry
import com.drarara.app.ui.business.businessMuted
import com.drarara.app.ui.business.businessSecondary

/**
 * Email sign-up for the account type chosen on Welcome. Where the repository asks for a verified
 * email, the screen waits for the user to confirm before the session is resolved.
 */
@Composable
internal fun CreateAccountScreen(
    authRepository: AuthRepository,
    onNavigate: (AuthRoute) -> Unit,
    onSessionChanged: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val accountType = remember { authRepository.pendingAuth()?.accountType }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var awaitingVerification by remember { mutableStateOf(false) }
    val strength = AuthValidators.validatePassword(password).strengthLabel
    val handleResult: (AuthResult) -> Unit = { result ->
        busy = false
        error = authResultMessage(result)
        if (result is AuthResult.Success) {
            AppTelemetry.authSucceeded("signup", accountType?.label.orEmpty())
            onSessionChanged()
        }
    }
    AuthScreenColumn(title = if (awaitingVerification) "Verify your email" else "Create your ${accountType?.label ?: ""} account", modifier = modifier) {
        if (awaitingVerification) {
            Text("We sent a verification link to $email. Open it, then continue.", color = businessMuted)
            Button(onClick = { busy = true; authRepository.continueAfterEmailVerified(handleResult) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                Text("I've verified my email")
            }
            TextButton(onClick = { authRepository.sendVerificationEmail { error = authResultMessage(it) ?: "Verification email sent." } }) {
                Text("Resend email")
            }
        } else {
            OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth())
            OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true,
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { TextButton(onClick = { showPassword = !showPassword }) { with(PasswordVisibilityToggleContent(showPassword)) { Content() } } },
                modifier = Modifier.fillMaxWidth())
            if (password.isNotEmpty()) Text("Strength: $strength", color = businessMuted)
            OutlinedTextField(confirm, { confirm = it }, label = { Text("Confirm password") }, singleLine = true,
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth())
            AuthError(error)
            Button(
                onClick = {
                    // The code's validators run first; only valid input reaches the repository.
                    val emailCheck = AuthValidators.validateEmail(email)
                    val passwordCheck = AuthValidators.validatePassword(password, confirm)
                    error = emailCheck.error ?: passwordCheck.error
                    if (error == null) {
                        busy = true
                        authRepository.createAccountWithEmail(emailCheck.normalized, password) { result ->
                            if (result is AuthResult.Success && authRepository.requiresEmailVerification()) {
                                busy = false
                                awaitingVerification = true
                                authRepository.sendVerificationEmail { error = authResultMessage(it) }
                            } else {
                                handleResult(result)
                            }
                        }
                    }
                },
                enabled = !busy,
                colors = ButtonDefaults.buttonColors(containerColor = businessSecondary),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (busy) "Creating account..." else "Create account", fontWeight = FontWeight.Bold) }
            TextButton(onClick = { onNavigate(AuthRoute.Login) }) { Text("Already have an account? Log in") }
            TextButton(onClick = { onNavigate(AuthRoute.Welcome) }) { Text("Back") }
        }
        if (awaitingVerification) AuthError(error)
    }
}
