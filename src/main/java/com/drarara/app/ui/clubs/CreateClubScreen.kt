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
 * Labels are passed unchanged to the validator as confirmedRange, so changing a label changes the
 * validated value.
 */
private val clubRangeOptions = listOf("500m", "2 km", "5 km", "City")

@Composable
fun CreateClubScreen(
    currentUserName: String,
    defaultCity: String,
    defaultNeighborhood: String,
    onBack: () -> Unit,
    onSubmit: (Club) -> Unit,
    modifier: Modifier = Modifier,
) {
    var name by rememberSaveable { mutableStateOf("") }
    var tagline by rememberSaveable { mutableStateOf("") }
    var selectedCategory by rememberSaveable { mutableStateOf<String?>(null) }
    var city by rememberSaveable { mutableStateOf(defaultCity) }
    var neighborhood by rememberSaveable { mutableStateOf(defaultNeighborhood) }
    // Must match an entry of clubRangeOptions exactly, or no range chip shows as selected.
    var selectedRange by rememberSaveable { mutableStateOf("2 km") }
    // Stays false until the first tap on Create club, so an untouched form shows no required-field
    // errors.
    var attemptedSubmit by rememberSaveable { mutableStateOf(false) }
    // Not saveable, unlike the field state above, so shown rule reasons are lost on configuration
    // change or process recreation, while attemptedSubmit survives and keeps the per-field errors
    // visible.
    var validationResult by remember { mutableStateOf<ClubValidation?>(null) }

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

        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    OutlinedButton(onClick = onBack, shape = RoundedCornerShape(15.dp)) {
                        // Decorative; the Back text beside it labels the button.
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                        Text("Back", modifier = Modifier.padding(start = 6.dp))
                    }

                    ClubTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = "Club name",
                        placeholder = "The Neighborhood Walkers",
                        isError = attemptedSubmit && name.isBlank(),
                    )

                    ClubTextField(
                        value = tagline,
                        onValueChange = { tagline = it },
                        label = "Short description",
                        placeholder = "A warm local group for people who want to move together.",
                        minLines = 3,
                        isError = attemptedSubmit && tagline.isBlank(),
                    )

                    ClubChoiceSection(
                        title = "Category",
                        options = clubCategories,
                        selected = selectedCategory,
                        onSelect = { selectedCategory = it },
                        showError = attemptedSubmit && selectedCategory == null,
                    )

                    ClubTextField(
                        value = city,
                        onValueChange = { city = it },
                        label = "City",
                        placeholder = "Lahore",
                        isError = attemptedSubmit && city.isBlank(),
                    )

                    ClubTextField(
                        value = neighborhood,
                        onValueChange = { neighborhood = it },
                        label = "Neighborhood",
                        placeholder = "DHA Phase 5",
                        isError = attemptedSubmit && neighborhood.isBlank(),
                    )

                    ClubChoiceSection(
                        title = "Starting area",
                        options = clubRangeOptions,
                        selected = selectedRange,
                        onSelect = { selectedRange = it },
                    )

                    // Enabled only when name, tagline and category are filled, so at click time
                    // selectedCategory is non-null and orEmpty never yields an empty category
                    // here. City and neighborhood are not gated; a blank one only shows its field
                    // error after the click.
                    Button(
                        onClick = {
                            attemptedSubmit = true
                            val club = Club(
                                id = "manual_${GeoPoint(0.0, 0.0).geohash6()}_${currentUserName.hashCode()}",
                                name = name.trim(),
                                tagline = tagline.trim(),
                                category = selectedCategory.orEmpty(),
                                city = city.trim(),
                                neighborhood = neighborhood.trim(),
                                geohash = GeoPoint(0.0, 0.0).geohash6(),
                                leaderId = currentUserName,
                            )
                            val validation = ClubRulesEngine.validateClubDetails(
                                club = club,
                                confirmedCity = city.trim(),
                                confirmedRange = selectedRange,
                                currentUserId = currentUserName,
                                isOnline = true,
                            )
                            validationResult = validation
                            if (validation.isValid) onSubmit(club)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = name.isNotBlank() && tagline.isNotBlank() && selectedCategory != null,
                        shape = RoundedCornerShape(15.dp),
                    ) {
                        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
                        Text("Create club", modifier = Modifier.padding(start = 8.dp))
                    }

                    // Reasons appear only for a failed validation; a passing result renders
                    // nothing.
                    validationResult?.takeIf { !it.isValid }?.reasons?.forEach { reason ->
                        Text(text = reason, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/**
 * Shows a "<label> is required." line only while isError is true.
 */
@Composable
private fun ClubTextField(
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
            // With no supporting text the field reserves no space for it, so the field grows when
            // an error appears.
            null
        },
        minLines = minLines,
        shape = RoundedCornerShape(15.dp),
    )
}

/**
 * Highlights the chip whose text equals selected; a null selected highlights none.
 */
@Composable
private fun ClubChoiceSection(
    title: String,
    options: List<String>,
    selected: String?,
    onSelect: (String) -> Unit,
    showError: Boolean = false,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = title,
            color = if (showError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(options) { option ->
                androidx.compose.material3.FilterChip(
                    selected = selected == option,
                    onClick = { onSelect(option) },
                    label = { Text(option) },
                )
            }
        }
        // The message is fixed to category wording whatever the title, so only the category
        // section passes showError; the range section keeps the default false.
        if (showError) {
            Text(
                text = "Select a category.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 20.dp),
            )
        }
    }
}
