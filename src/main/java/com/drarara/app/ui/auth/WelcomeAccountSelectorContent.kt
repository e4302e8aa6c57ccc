/*
 * Draws the welcome screen's account chooser inside a caller's Column: brand image and headings,
 * two account-type cards, then create-account and log-in buttons. The selection is hoisted, so
 * this composable only reads `selected` and reports card taps through `selectAccount` with the
 * current selection, the haptic handle and `onAccountTypeChange`. The create button hands the
 * chosen type to `onCreateAccount`, and `createButtonBusy` both disables it and is passed to
 * `ButtonContent` along with the label.
 */
package com.drarara.app.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.drarara.app.R
import com.drarara.app.model.AccountType
import com.drarara.app.ui.business.businessInk
import com.drarara.app.ui.business.businessMuted
import com.drarara.app.ui.business.businessSecondary

/**
 * Being a `ColumnScope` extension, it adds its children directly to the caller's Column, which
 * sets their spacing and alignment.
 */
@Composable
internal fun ColumnScope.WelcomeAccountSelectorContent(
    helperText: String?,
    selected: AccountType?,
    haptic: HapticFeedback,
    createButtonBusy: Boolean,
    createButtonLabel: String,
    onCreateAccount: (AccountType) -> Unit,
    onLogin: () -> Unit,
    onAccountTypeChange: (AccountType) -> Unit,
) {
    Image(
        painter = painterResource(R.drawable.ic_launcher_brand),
        contentDescription = "JustLocalz",
        modifier = Modifier
            .size(76.dp)
            .clip(RoundedCornerShape(20.dp)),
    )
    Text("Welcome to JustLocalz", color = businessInk, fontWeight = FontWeight.Black, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineMedium)
    Text("Your local world, one tap away.", color = businessSecondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
    Text("Discover people, businesses, events and what's happening around you.", color = businessMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    Text("Choose how you're joining", modifier = Modifier.fillMaxWidth().padding(top = 6.dp), color = businessInk, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    // The helper line is drawn only for a non-null `helperText`.
    if (helperText != null) Text(helperText, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // `weight(1f)` on each card splits the Row's width evenly between the two, and the fixed
        // 158.dp height keeps both cards the same height even when their descriptions wrap
        // differently. A card is shown as selected only when `selected` equals its own type.
        AccountChoiceCard("Local", Icons.Outlined.PersonOutline, "Discover, connect and explore your city.", selected == AccountType.LocalUser, Modifier.weight(1f).height(158.dp)) {
            selectAccount(selected, haptic, onAccountTypeChange, AccountType.LocalUser)
        }
        AccountChoiceCard("Business", Icons.Outlined.Storefront, "Build your local presence and reach customers.", selected == AccountType.Business, Modifier.weight(1f).height(158.dp)) {
            selectAccount(selected, haptic, onAccountTypeChange, AccountType.Business)
        }
    }
    // The label comes from `AccountType`, so picking Business shows that type's label followed by
    // "selected".
    if (selected != null) Text("${selected?.label} selected", color = businessSecondary, fontWeight = FontWeight.Bold)
    // The button is enabled only when a type is chosen and no create request is in progress. `let`
    // forwards the selected type and does nothing for null.
    Button(
        onClick = { selected?.let(onCreateAccount) },
        modifier = Modifier.fillMaxWidth(),
        enabled = selected != null && !createButtonBusy,
        colors = ButtonDefaults.buttonColors(containerColor = businessSecondary),
    ) { ButtonContent(createButtonBusy, createButtonLabel) }
    // Log in stays enabled whatever the selection or busy state.
    OutlinedButton(onClick = onLogin, modifier = Modifier.fillMaxWidth()) { Text("Log in") }
}
