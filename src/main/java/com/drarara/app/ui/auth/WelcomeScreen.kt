package com.drarara.app.ui.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.AccountType
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.ui.business.businessAccent
import com.drarara.app.ui.business.businessInk
import com.drarara.app.ui.business.businessMuted
import com.drarara.app.ui.business.businessSecondary
import com.drarara.app.ui.business.businessSurfaceElevated

/**
 * First screen for a new user. A user who is signed in but has no account yet (e.g. an email
 * log-in that came back NeedsAccountType) picks a type here to create it.
 */
@Composable
internal fun WelcomeScreen(
    authRepository: AuthRepository,
    notice: String?,
    onNavigate: (AuthRoute) -> Unit,
    onSessionChanged: () -> Unit,
    onNotice: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val needsAccount = remember { authRepository.hasAuthenticatedUser() }
    var selected by remember { mutableStateOf(authRepository.pendingAuth()?.takeIf { !it.isLogin }?.accountType) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val handleResult: (AuthResult) -> Unit = { result ->
        busy = false
        error = authResultMessage(result)
        if (result is AuthResult.Success) result.notice?.let(onNotice)
        // A Google sign-in with no account yet (NeedsAccountType) rebuilds Welcome to choose the type.
        if (result is AuthResult.Success || result == AuthResult.NeedsAccountType) onSessionChanged()
    }
    AuthScreenColumn(title = "", modifier = modifier) {
        WelcomeAccountSelectorContent(
            helperText = notice ?: if (needsAccount) "Choose Local or Business to finish setting up your account." else null,
            selected = selected,
            haptic = LocalHapticFeedback.current,
            createButtonBusy = busy,
            createButtonLabel = if (needsAccount) "Continue as ${selected?.label ?: "…"}" else "Create account",
            onCreateAccount = { type ->
                if (needsAccount) {
                    busy = true
                    authRepository.createAccountForCurrentFirebaseUser(type, handleResult)
                } else {
                    authRepository.selectAccountType(type)
                    onNavigate(AuthRoute.CreateAccount)
                }
            },
            onLogin = { onNavigate(AuthRoute.Login) },
            onAccountTypeChange = { selected = it },
        )
        if (authRepository.hasGoogleWebClientId(context)) {
            OutlinedButton(
                onClick = {
                    busy = true
                    authRepository.signInWithGoogle(context, selected, handleResult)
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Continue with Google") }
        }
        AuthError(error)
    }
}

/** One of the two account-type cards; the selected one is outlined in the accent colour. */
@Composable
internal fun AccountChoiceCard(
    title: String,
    icon: ImageVector,
    description: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) businessAccent else businessSurfaceElevated),
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) businessSecondary else businessMuted.copy(alpha = 0.3f)),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(icon, contentDescription = null, tint = if (selected) businessSecondary else businessInk)
            Text(title, color = businessInk, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(description, color = businessMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Selects [type] with a haptic tick; choosing the card already selected changes nothing. */
internal fun selectAccount(
    selected: AccountType?,
    haptic: HapticFeedback,
    onAccountTypeChange: (AccountType) -> Unit,
    type: AccountType,
) {
    if (selected == type) return
    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    onAccountTypeChange(type)
}

/** The create button's label, from WelcomeCreateButtonContent. */
@Composable
internal fun RowScope.ButtonContent(createButtonBusy: Boolean, createButtonLabel: String) {
    with(WelcomeCreateButtonContent(createButtonBusy, createButtonLabel)) { Content() }
}
