/*
 * Renders a form for publishing a business card and turns the finished draft into a
 * `BusinessCard`. Every field value lives in a `MutableState` handed in by the caller, so the
 * caller owns the draft and it survives as long as those holders do. Each input writes its own
 * holder, and the required ones also clear their flag in the shared `validationState`. Validation
 * runs only when Publish is pressed: the result is stored to drive the error highlights, and only
 * a valid draft is built into a card and passed to `onSubmit`. Back calls `onBack` and leaves all
 * state as it is.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessCard
import com.drarara.app.model.BusinessCardValidation
import com.drarara.app.model.businessCategories
import com.drarara.app.model.rangeMetersForLabel
import com.drarara.app.model.validateBusinessCardDraft

/**
 * `validationState` stays null until the first Publish press. Because every edit uses `?.copy`,
 * edits made before then leave it null. Each `isError` check compares with `== true`, so a null
 * state shows no errors.
 */
internal class AddBusinessCardContent(
    private val businessNameState: MutableState<String>,
    private val categoryState: MutableState<String?>,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val offerState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val neighborhoodState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val rangeState: MutableState<String>,
    private val validationState: MutableState<BusinessCardValidation?>,
    private val onBack: () -> Unit,
    private val onSubmit: (BusinessCard) -> Unit,
    private val ownerId: String,
) {
    /**
     * Recomposes whenever any of the state holders it reads changes. That includes
     * `validationState`, so storing a validation result immediately shows or hides the error
     * highlights.
     */
    @Composable
    fun invoke(columnScope: ColumnScope) {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.padding(vertical = 20.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(18.dp),
        ) {
            // Editing a required field clears its validation error.
            BusinessTextField(
                value = businessNameState.value,
                onValueChange = {
                    businessNameState.value = it
                    validationState.value = validationState.value?.copy(businessNameError = false)
                },
                label = "Business name",
                placeholder = "Example: Brew Lane Cafe",
                isError = validationState.value?.businessNameError == true,
            )

            // A category chosen after a failed submit clears only `categoryError`. Other error
            // flags stay set until their own field is edited or the form is submitted again.
            BusinessChoiceSection(
                title = "Category",
                options = businessCategories,
                selectedValue = categoryState.value,
                onOptionSelected = {
                    categoryState.value = it
                    validationState.value = validationState.value?.copy(categoryError = false)
                },
                showError = validationState.value?.categoryError == true,
            )

            // The title is required. Its error flag is cleared the same way as the business
            // name's.
            BusinessTextField(
                value = titleState.value,
                onValueChange = {
                    titleState.value = it
                    validationState.value = validationState.value?.copy(titleError = false)
                },
                label = "Title",
                placeholder = "Example: New cafe opened nearby",
                isError = validationState.value?.titleError == true,
            )

            // `minLines = 3` gives the description room for longer text. The description is still
            // a required field, validated like the title.
            BusinessTextField(
                value = descriptionState.value,
                onValueChange = {
                    descriptionState.value = it
                    validationState.value = validationState.value?.copy(descriptionError = false)
                },
                label = "Description",
                placeholder = "What should nearby people know?",
                isError = validationState.value?.descriptionError == true,
                minLines = 3,
            )

            // The offer is optional. It is never flagged and is not passed to
            // `validateBusinessCardDraft`, so it cannot block publishing.
            BusinessTextField(
                value = offerState.value,
                onValueChange = {
                    offerState.value = it
                },
                label = "Offer",
                placeholder = "Optional: 20% off this week",
                isError = false,
            )

            // The city and the neighborhood below are both required for validation. Editing either
            // one clears only its own error flag.
            BusinessTextField(
                value = cityState.value,
                onValueChange = {
                    cityState.value = it
                    validationState.value = validationState.value?.copy(cityError = false)
                },
                label = "City",
                placeholder = "Udaipur",
                isError = validationState.value?.cityError == true,
            )

            BusinessTextField(
                value = neighborhoodState.value,
                onValueChange = {
                    neighborhoodState.value = it
                    validationState.value = validationState.value?.copy(neighborhoodError = false)
                },
                label = "Neighborhood",
                placeholder = "Sector 5",
                isError = validationState.value?.neighborhoodError == true,
            )

            // Like the offer, the address is optional. It is never flagged and is left out of
            // validation.
            BusinessTextField(
                value = addressState.value,
                onValueChange = {
                    addressState.value = it
                },
                label = "Address",
                placeholder = "Optional: nearby landmark or market",
                isError = false,
            )

            // The range has no error flag and is not validated. The selected label is used as it
            // is when the card is built, both as `rangeLabel` and as the input to
            // `rangeMetersForLabel`.
            BusinessChoiceSection(
                title = "Range",
                options = businessRangeOptions,
                selectedValue = rangeState.value,
                onOptionSelected = {
                    rangeState.value = it
                },
            )

            Text(
                text = "Free Listing • Verified Coming Soon • Boost Coming Soon",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
            )

            // Each button gets `weight(1f)`, so Back and Publish split the row width equally, with
            // 10 dp between them.
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
                verticalAlignment = androidx.compose.ui.Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = onBack,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(vertical = 13.dp),
                ) {
                    Text("Back")
                }
                // The result is written to `validationState` before `isValid` is checked. This way
                // a failed attempt shows every error at once, and a later edit can clear each flag
                // one by one. The raw, untrimmed values are what get validated.
                Button(
                    onClick = {
                        val result = validateBusinessCardDraft(
                            businessName = businessNameState.value,
                            category = categoryState.value,
                            title = titleState.value,
                            description = descriptionState.value,
                            city = cityState.value,
                            neighborhood = neighborhoodState.value,
                        )
                        validationState.value = result

                        if (result.isValid) {
                            // All text fields except the range are trimmed here, so stored values
                            // carry no leading or trailing spaces. The id is made from the current
                            // epoch milliseconds. For example, a press at 1700000000000 ms gives
                            // "local-business-1700000000000". The verification, boost, interest
                            // count, status and created label start fixed for every new card. If
                            // the category were still null at this point, `requireNotNull` would
                            // throw `IllegalArgumentException` instead of calling `onSubmit`.
                            onSubmit(
                                BusinessCard(
                                    id = "local-business-${System.currentTimeMillis()}",
                                    ownerId = ownerId,
                                    businessName = businessNameState.value.trim(),
                                    category = requireNotNull(categoryState.value),
                                    title = titleState.value.trim(),
                                    description = descriptionState.value.trim(),
                                    offer = offerState.value.trim(),
                                    city = cityState.value.trim(),
                                    neighborhood = neighborhoodState.value.trim(),
                                    address = addressState.value.trim(),
                                    rangeLabel = rangeState.value,
                                    rangeMeters = rangeMetersForLabel(rangeState.value),
                                    isVerified = false,
                                    boostStatus = "Free Listing",
                                    interestedCount = 0,
                                    status = "Active",
                                    createdAtLabel = "Just now",
                                ),
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(vertical = 13.dp),
                ) {
                    // Pressing this button submits only when validation passes. Otherwise it just
                    // updates the error highlights, and the draft is kept so the user can correct
                    // it.
                    Text("Publish Free")
                }
            }

            // This note is plain text and reacts to no state. It appears below the buttons on
            // every render.
            Text(
                text = "Business posts stay local in this MVP. No image upload, verification flow, or boost flow is added.",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
