/*
 * Builds a form screen for adding a business card. AddBusinessCardScreen keeps each form field as
 * saveable state and seeds city, neighborhood and range with starting values. It hands those
 * MutableState holders, the callbacks and the user id to AddBusinessCardScreenCard, so that card
 * can read and change the screen-owned state directly. BusinessTextField and BusinessChoiceSection
 * are reusable inputs that show an error look only when their flag is set.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessCardValidation
import com.drarara.app.ui.theme.Primary

/**
 * "2 km", the range default below, is in this list, so a chip section given these options and that
 * value starts with one chip selected.
 */
internal val businessRangeOptions = listOf("500m", "2 km", "5 km", "City")

@Composable
fun AddBusinessCardScreen(
    defaultCity: String,
    defaultNeighborhood: String,
    userId: String = "demo-user",
    onBack: () -> Unit,
    onSubmit: (BusinessCard) -> Unit,
    modifier: Modifier = Modifier,
) {
    val businessName = rememberSaveable { mutableStateOf("") }
    // Null means no category chosen, and BusinessChoiceSection's equality check then matches no
    // chip.
    val category = rememberSaveable { mutableStateOf<String?>(null) }
    val title = rememberSaveable { mutableStateOf("") }
    val description = rememberSaveable { mutableStateOf("") }
    val offer = rememberSaveable { mutableStateOf("") }
    // rememberSaveable has no keys here, so defaultCity and defaultNeighborhood are read only on
    // first composition. A later change to either parameter does not overwrite what the user
    // typed.
    val city = rememberSaveable { mutableStateOf(defaultCity) }
    val neighborhood = rememberSaveable { mutableStateOf(defaultNeighborhood) }
    val address = rememberSaveable { mutableStateOf("") }
    val range = rememberSaveable { mutableStateOf("2 km") }
    // Held with remember rather than rememberSaveable, so shown errors are cleared after a
    // configuration change while the typed fields survive. It starts null, so no field shows an
    // error before the first submit.
    val validation = remember { mutableStateOf<BusinessCardValidation?>(null) }
    // The whole form is a single item under the heading, so the list holds only two items.
    LazyColumn(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            Text("Add business card", modifier = Modifier.padding(horizontal = 20.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        }
        item {
            // Arguments are positional, and several are MutableState<String>. Swapping two of them
            // in either signature would still compile but wire fields to the wrong state.
            AddBusinessCardScreenCard(businessName, category, title, description, offer, city, neighborhood, address, range, validation, onBack, onSubmit, userId)
        }
    }
}

@Composable
internal fun BusinessTextField(value: String, onValueChange: (String) -> Unit, label: String, placeholder: String, isError: Boolean, minLines: Int = 1) {
    // supportingText is null unless isError is true, so no space is reserved for a message. The
    // message is built from the label, so "Title" gives "Title is required."
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth().padding(horizontal = 20.dp), label = { Text(label) }, placeholder = { Text(placeholder) }, supportingText = if (isError) { { Text("$label is required.") } } else null, isError = isError, minLines = minLines, shape = RoundedCornerShape(15.dp))
}

@Composable
internal fun BusinessChoiceSection(title: String, options: List<String>, selectedValue: String?, onOptionSelected: (String) -> Unit, showError: Boolean = false) {
    val label = title
    val selected = selectedValue
    val onSelected = onOptionSelected
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, modifier = Modifier.padding(horizontal = 20.dp), color = if (showError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        // Selection is plain string equality with selectedValue. A null value marks no chip, and
        // duplicate options would all show as selected together.
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(options) { option -> FilterChip(selected == option, { onSelected(option) }, { Text(option) }, shape = RoundedCornerShape(15.dp), colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Color(0xFFECFDF5), selectedLabelColor = Primary, containerColor = MaterialTheme.colorScheme.surface), border = FilterChipDefaults.filterChipBorder(enabled = true, selected = selected == option, borderColor = MaterialTheme.colorScheme.outlineVariant, selectedBorderColor = Primary, borderWidth = 1.dp, selectedBorderWidth = 1.dp)) } }
        // When showError is true, the heading above also switches to the error color, and this
        // fixed message appears under the chips.
        if (showError) Text("Select a category.", modifier = Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}
