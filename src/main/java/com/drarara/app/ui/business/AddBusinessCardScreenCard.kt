/*
 * Wraps the business card form in a full-width Material card with 24dp rounded corners, placed as
 * one item of a lazy list. Every field arrives as a caller-owned MutableState, so the form's edits
 * land directly in the caller's state holders. The nullable validation state is shared the same
 * way, and ownerId and both callbacks pass through unchanged to AddBusinessCardContent.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessCardValidation

// Full-width rounded card that hosts the business card form inside the list.
@Composable
internal fun LazyItemScope.AddBusinessCardScreenCard(
    businessName: MutableState<String>,
    category: MutableState<String?>,
    title: MutableState<String>,
    description: MutableState<String>,
    offer: MutableState<String>,
    city: MutableState<String>,
    neighborhood: MutableState<String>,
    address: MutableState<String>,
    range: MutableState<String>,
    validation: MutableState<BusinessCardValidation?>,
    onBack: () -> Unit,
    onSubmit: (BusinessCard) -> Unit,
    ownerId: String,
) {
    // The container color comes from the active theme's surface color, so the card follows
    // whatever color scheme is in effect.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surface),
    ) {
        // The Card's content lambda has a ColumnScope receiver, which is what allows this
        // ColumnScope extension to be called here.
        AddBusinessCardScreenForm(
            businessName = businessName,
            category = category,
            title = title,
            description = description,
            offer = offer,
            city = city,
            neighborhood = neighborhood,
            address = address,
            range = range,
            validation = validation,
            onBack = onBack,
            onSubmit = onSubmit,
            ownerId = ownerId,
        )
    }
}

// The form's fields, drawn by AddBusinessCardContent into this card's column.
@Composable
internal fun ColumnScope.AddBusinessCardScreenForm(
    businessName: MutableState<String>,
    category: MutableState<String?>,
    title: MutableState<String>,
    description: MutableState<String>,
    offer: MutableState<String>,
    city: MutableState<String>,
    neighborhood: MutableState<String>,
    address: MutableState<String>,
    range: MutableState<String>,
    validation: MutableState<BusinessCardValidation?>,
    onBack: () -> Unit,
    onSubmit: (BusinessCard) -> Unit,
    ownerId: String,
) {
    // AddBusinessCardContent returns a function that takes a ColumnScope, and invoking it with
    // this runs it inside the card's column. The arguments are positional, and several share the
    // type MutableState<String>, so reordering that function's parameters would silently swap
    // fields.
    AddBusinessCardContent(
        businessName, category, title, description, offer, city, neighborhood, address, range,
        validation, onBack, onSubmit, ownerId,
    ).invoke(this)
}
