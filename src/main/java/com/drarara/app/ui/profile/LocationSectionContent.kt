/*
 * Renders the location inputs of a profile editor, each bound to a caller-owned MutableState
 * string. Only current city and neighborhood take part in validation: they read their flag from
 * the shared validation state and clear it on edit, while the other four fields are never marked
 * as errors and just store the raw text.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.UserProfileValidation

/**
 * Cities known, travel help cities and role tags are each held as one string; this class never
 * splits them into items.
 */
internal class LocationSectionContent(
    private val currentCity: MutableState<String>,
    private val neighborhood: MutableState<String>,
    private val hometown: MutableState<String>,
    private val citiesKnown: MutableState<String>,
    private val travelHelpCities: MutableState<String>,
    private val roleTags: MutableState<String>,
    private val validation: MutableState<UserProfileValidation?>,
) {
    @Composable
    fun ColumnScope.Content() {
        // A null validation state stays null through copy, so the field shows no error before
        // validation has run.
        ProfileTextField(
            value = currentCity.value,
            onValueChange = { value ->
                currentCity.value = value
                validation.value = validation.value?.copy(currentCityError = false)
            },
            label = "Current city",
            placeholder = "Udaipur",
            isError = validation.value?.currentCityError == true,
        )

        ProfileTextField(
            value = neighborhood.value,
            onValueChange = { value ->
                neighborhood.value = value
                validation.value = validation.value?.copy(neighborhoodError = false)
            },
            label = "Neighborhood",
            placeholder = "Sector 5",
            isError = validation.value?.neighborhoodError == true,
        )

        ProfileTextField(
            value = hometown.value,
            onValueChange = { value -> hometown.value = value },
            label = "Hometown",
            placeholder = "Udaipur",
            isError = false,
        )

        // The text is stored exactly as typed, commas and spaces included, so "Udaipur, Mumbai"
        // stays one string.
        ProfileTextField(
            value = citiesKnown.value,
            onValueChange = { value -> citiesKnown.value = value },
            label = "Cities known",
            placeholder = "Udaipur, Mumbai, Jaipur",
            isError = false,
        )

        ProfileTextField(
            value = travelHelpCities.value,
            onValueChange = { value -> travelHelpCities.value = value },
            label = "Travel help cities",
            placeholder = "Udaipur, Mumbai, Jaipur",
            isError = false,
        )

        ProfileTextField(
            value = roleTags.value,
            onValueChange = { value -> roleTags.value = value },
            label = "Role tags",
            placeholder = "Neighbor, Traveler, Club member",
            isError = false,
        )
    }
}
