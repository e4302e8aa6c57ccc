/*
 * Builds the club-creation form in Compose. The entry composable keeps each form field in saved
 * state. It passes those state holders to CreateClubScreenCardContent and shows the result as one
 * item of a lazy column, under a title. The two helpers draw the form's parts: a labelled text
 * field and a row of single-choice chips. Both show an error only when the caller passes isError,
 * and both use the same 20dp side inset so they line up.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.Club
import com.drarara.app.model.ClubValidation

/**
 * Labels are stored unchanged on the club as its rangeLabel.
 */
internal val clubRangeOptions = listOf("500m", "2 km", "5 km", "City")

@Composable
fun CreateClubScreen(
    currentUserName: String,
    defaultCity: String,
    defaultNeighborhood: String,
    onBack: () -> Unit,
    onCreated: (Club) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The form's fields live here, so they survive configuration changes; the card reads and
    // writes them.
    val name = rememberSaveable { mutableStateOf("") }
    // A null category means no chip is selected yet.
    val description = rememberSaveable { mutableStateOf("") }
    val category = rememberSaveable { mutableStateOf<String?>(null) }
    // The initializer runs only on first composition, so later changes to defaultCity or
    // defaultNeighborhood do not overwrite what the user typed.
    val city = rememberSaveable { mutableStateOf(defaultCity) }
    val neighborhood = rememberSaveable { mutableStateOf(defaultNeighborhood) }
    // The starting value must match an entry of clubRangeOptions exactly, or no range chip shows
    // as selected.
    val range = rememberSaveable { mutableStateOf("2 km") }
    val isPrivate = rememberSaveable { mutableStateOf(false) }
    // Null until the first tap on Create, so an untouched form shows no errors.
    val validation = remember { mutableStateOf<ClubValidation?>(null) }
    // The MutableState objects themselves are passed, so the card can write back into this
    // screen's state. The arguments are positional, so their order must match the builder's
    // parameter list; note that currentUserName comes last here.
    val card = CreateClubScreenCardContent(
        name, description, category, city, neighborhood, range, isPrivate, validation, onBack, onCreated, currentUserName
    )

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            Text("Create a club", style = MaterialTheme.typography.titleLarge)
        }
        // The builder's result is invoked with the item's LazyItemScope as its argument.
        item { card(this) }
    }
}

/**
 * On error, the outline turns red and a line built from the label appears: for the label "Name",
 * it reads "Name is required."
 */
@Composable
internal fun ClubTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    isError: Boolean,
    minLines: Int = 1,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        isError = isError,
        supportingText = if (isError) {
            { Text("$label is required.") }
        } else {
            // With no error, no supporting line is drawn at all.
            null
        },
        minLines = minLines,
        shape = RoundedCornerShape(15.dp),
    )
}

/**
 * Selection is by string equality. A null selected value highlights no chip, and duplicate option
 * strings would highlight together.
 */
@Composable
internal fun ClubChoiceSection(
    title: String,
    options: List<String>,
    selected: String?,
    onSelected: (String) -> Unit,
    isError: Boolean = false,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = title,
            color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp),
        )
        // Uses contentPadding rather than a padding modifier, so the first chip lines up with the
        // title while scrolled chips can still reach the row's edges.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Tapping a chip always reports it, even if it is already selected. For example, with
            // clubRangeOptions and selected "2 km", only the second chip is on.
            items(options) { option ->
                androidx.compose.material3.FilterChip(
                    selected = selected == option,
                    onClick = { onSelected(option) },
                    label = { Text(option) },
                )
            }
        }
        // The message is fixed to category wording whatever the title, so only the category
        // section passes isError; the range section keeps the default false.
        if (isError) {
            Text(
                text = "Select a category.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
        }
    }
}
