/*
 * Renders the create-club form inside a card column and reads and writes the caller's MutableState
 * holders, so the draft and the last validation result outlive this composition pass. Editing a
 * text field or picking a category clears only that field's error flag and leaves every other flag
 * as it was. Pressing Create runs validateClubDraft on name, description, category, city and
 * neighborhood, and stores the result. Only when that result is valid does it build a Club and
 * hand it to onSubmit. Cancel calls onBack directly, and the range and access choices are never
 * validated.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.ClubValidation
import com.drarara.app.model.clubCategories
import com.drarara.app.model.validateClubDraft

/**
 * Holds no state of its own: every draft value and the last validation result live in the passed
 * MutableState holders, which the caller owns.
 */
internal class CreateClubCardContent(
    private val nameState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val categoryState: MutableState<String?>,
    private val cityState: MutableState<String>,
    private val neighborhoodState: MutableState<String>,
    private val rangeState: MutableState<String>,
    private val isPrivateState: MutableState<Boolean>,
    private val validationState: MutableState<ClubValidation?>,
    private val onBack: () -> Unit,
    private val onSubmit: (Club) -> Unit,
    private val currentUserName: String
) {
    @Composable fun invoke(cardScope: ColumnScope) {
        // The validation is read once here, so every isError flag in this pass comes from the same
        // snapshot, while the edit lambdas read validationState again at the moment of the edit.
        val validation = this.validationState.value
        Column(modifier = Modifier.padding(vertical = 20.dp), verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.Start) {
            // Typing clears nameError through copy. Before the first Create press, validationState
            // is null, so ?.copy leaves it null and no error object appears early. For example,
            // after a failed submit with nameError and cityError both true, typing a name leaves
            // cityError true until the city is edited or Create is pressed again.
            ClubTextField(value = this@CreateClubCardContent.nameState.value, onValueChange = { this@CreateClubCardContent.nameState.value = it
                this@CreateClubCardContent.validationState.value = this@CreateClubCardContent.validationState.value?.copy(nameError = false) }, label = "Club name", placeholder = "Example: Sector 5 Runners", isError = if (validation != null && validation.nameError) true else false)
            ClubTextField(value = this@CreateClubCardContent.descriptionState.value, onValueChange = { this@CreateClubCardContent.descriptionState.value = it
                this@CreateClubCardContent.validationState.value = this@CreateClubCardContent.validationState.value?.copy(descriptionError = false) }, label = "Description", placeholder = "What brings this club together?", isError = if (validation != null && validation.descriptionError) true else false, minLines = 3)
            // The selected category is the nullable state value, and picking an option clears
            // categoryError the same way the text fields clear their flags.
            ClubChoiceSection(title = "Category", options = clubCategories, selected = this@CreateClubCardContent.categoryState.value, onSelected = { this@CreateClubCardContent.categoryState.value = it
                this@CreateClubCardContent.validationState.value = this@CreateClubCardContent.validationState.value?.copy(categoryError = false) }, isError = if (validation != null && validation.categoryError) true else false)
            ClubTextField(value = this@CreateClubCardContent.cityState.value, onValueChange = { this@CreateClubCardContent.cityState.value = it
                this@CreateClubCardContent.validationState.value = this@CreateClubCardContent.validationState.value?.copy(cityError = false) }, label = "City", placeholder = "Udaipur", isError = if (validation != null && validation.cityError) true else false)
            ClubTextField(value = this@CreateClubCardContent.neighborhoodState.value, onValueChange = { this@CreateClubCardContent.neighborhoodState.value = it
                this@CreateClubCardContent.validationState.value = this@CreateClubCardContent.validationState.value?.copy(neighborhoodError = false) }, label = "Neighborhood", placeholder = "Sector 5", isError = if (validation != null && validation.neighborhoodError) true else false)
            // Range passes no isError and never touches validationState, because the range value
            // is not one of the arguments given to validateClubDraft.
            ClubChoiceSection(title = "Range", options = clubRangeOptions, selected = this@CreateClubCardContent.rangeState.value, onSelected = { this@CreateClubCardContent.rangeState.value = it })
            // Access turns the Boolean into one of two labels and back again: only the label
            // "Private" sets isPrivate to true, and any other selection, such as "Public", sets it
            // to false.
            ClubChoiceSection(title = "Club access", options = listOf("Public", "Private"), selected = if (this@CreateClubCardContent.isPrivateState.value) "Private" else "Public", onSelected = { this@CreateClubCardContent.isPrivateState.value = it == "Private" })
            // Both buttons take weight 1f, so they split the row width equally after the 10dp gap.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = this@CreateClubCardContent.onBack, modifier = Modifier.weight(1f), shape = RoundedCornerShape(14.dp), contentPadding = PaddingValues(vertical = 13.dp)) {
                    Text(text = "Cancel")
                }
                // The result is stored before the isValid check, so the fields show its flags on
                // the next recomposition. A valid result is stored too, and it replaces any
                // earlier failed result.
                Button(onClick = { val draftValidation = validateClubDraft(this@CreateClubCardContent.nameState.value, this@CreateClubCardContent.descriptionState.value, this@CreateClubCardContent.categoryState.value, this@CreateClubCardContent.cityState.value, this@CreateClubCardContent.neighborhoodState.value)
                    this@CreateClubCardContent.validationState.value = draftValidation
                    // Only a valid draft is turned into a locally created club
                    if (draftValidation.isValid) {
                        // Create is reachable only after isValid, so validation must reject a
                        // null category or requireNotNull throws here. Text fields are trimmed but
                        // range is stored as chosen. The id is the clock in milliseconds, so two
                        // creates in the same millisecond get the same id. memberCount starts at
                        // 1.
                        this@CreateClubCardContent.onSubmit(Club(id = "local-club-" + System.currentTimeMillis(), creatorId = "demo-user", creatorName = this@CreateClubCardContent.currentUserName, name = this@CreateClubCardContent.nameState.value.trim(), category = requireNotNull(this@CreateClubCardContent.categoryState.value), description = this@CreateClubCardContent.descriptionState.value.trim(), city = this@CreateClubCardContent.cityState.value.trim(), neighborhood = this@CreateClubCardContent.neighborhoodState.value.trim(), rangeLabel = this@CreateClubCardContent.rangeState.value, memberCount = 1, isPrivate = this@CreateClubCardContent.isPrivateState.value, status = "Active"))
                    } }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(14.dp), contentPadding = PaddingValues(vertical = 13.dp)) {
                    Text(text = "Create")
                } }
        } }
}
