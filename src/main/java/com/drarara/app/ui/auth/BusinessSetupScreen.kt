package com.drarara.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.model.AuthValidators
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.businessCategories
import com.drarara.app.model.commaSeparatedToList
import com.drarara.app.ui.business.businessMuted
import com.drarara.app.ui.business.businessSecondary

/** The business profile, saved with completeBusinessSetup; the handle starts with business@. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BusinessSetupScreen(
    authRepository: AuthRepository,
    onSessionChanged: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val session = remember { authRepository.activeSession() }
    var businessName by remember { mutableStateOf("") }
    var handle by remember { mutableStateOf("business@") }
    var category by remember { mutableStateOf(businessCategories.first()) }
    var description by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var neighborhood by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var openingHours by remember { mutableStateOf("") }
    var services by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val handleValidation = AuthValidators.validateBusinessHandle(
        handle,
        authRepository.allBusinessProfiles().filter { it.ownerAccountId != session?.accountId }.map { it.businessHandle },
    )
    val ready = businessName.isNotBlank() && handleValidation.isValid && city.isNotBlank() && neighborhood.isNotBlank()
    AuthScreenColumn(title = "Set up your business", modifier = modifier) {
        OutlinedTextField(businessName, { businessName = it }, label = { Text("Business name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(handle, { handle = it }, label = { Text("Business handle") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Text(if (handle.removePrefix("business@").isBlank()) "Your handle: business@yourname" else handleValidation.error ?: "${handleValidation.normalized} · Available", color = businessMuted)
        Text("Category", modifier = Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            businessCategories.forEach { option ->
                FilterChip(selected = option == category, onClick = { category = option }, label = { Text(option) })
            }
        }
        OutlinedTextField(description, { description = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(city, { city = it }, label = { Text("City") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(neighborhood, { neighborhood = it }, label = { Text("Neighbourhood") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(address, { address = it }, label = { Text("Public address") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(openingHours, { openingHours = it }, label = { Text("Opening hours") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(services, { services = it }, label = { Text("Services (comma separated)") }, modifier = Modifier.fillMaxWidth())
        AuthError(error)
        Button(
            onClick = {
                busy = true
                val profile = BusinessProfile(
                    businessId = "",
                    ownerAccountId = session?.accountId.orEmpty(),
                    businessName = businessName.trim(),
                    businessHandle = handleValidation.normalized,
                    category = category,
                    description = description.trim(),
                    avatarValue = businessName.trim().take(2).uppercase(),
                    verifiedPhone = "",
                    verifiedEmail = "",
                    city = city.trim(),
                    neighborhood = neighborhood.trim(),
                    publicAddress = address.trim(),
                    openingHours = openingHours.trim(),
                    services = commaSeparatedToList(services),
                    showPhone = false,
                    showEmail = false,
                    showAddress = address.isNotBlank(),
                    allowCustomerMessages = true,
                    accountVerificationStatus = "Verified",
                    createdAt = System.currentTimeMillis(),
                )
                authRepository.completeBusinessSetup(profile) { result ->
                    busy = false
                    error = authResultMessage(result)
                    if (result is AuthResult.Success) onSessionChanged()
                }
            },
            enabled = ready && !busy,
            colors = ButtonDefaults.buttonColors(containerColor = businessSecondary),
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (busy) "Saving..." else "Finish setup") }
    }
}
