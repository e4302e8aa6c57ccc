/*
 * Builds the composer for posting a basic need or an event need, and turns the filled-in form into
 * a NeedCard handed to a publish callback. PostNeedScreen owns every draft value as saveable state
 * and passes the MutableState holders along with the callbacks, while PostNeedFormColumn takes the
 * same holders as parameters, so each field reads and writes that shared state directly. On
 * publish, the form runs validateNeedCardDraft or validateEventNeedDraft and stores the result,
 * which lights up the error flags. A NeedCard is built only when the result is valid, and editing
 * a field clears that field's error flag. ChoiceSection and FormTextField draw the chip rows and
 * text fields, and the private helpers map chip labels to suggested audiences, interests and
 * expiry text.
 */
package com.drarara.app.ui.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.EventNeedStatus
import com.drarara.app.model.EventNeedValidation
import com.drarara.app.model.NeedCard
import com.drarara.app.model.NeedCardType
import com.drarara.app.model.NeedCardValidation
import com.drarara.app.model.defaultEventFormQuestions
import com.drarara.app.model.needCardCategories
import com.drarara.app.model.postAudienceTypes
import com.drarara.app.model.rangeMetersForLabel
import com.drarara.app.model.requiresTargetCity
import com.drarara.app.model.validateEventNeedDraft
import com.drarara.app.model.validateNeedCardDraft
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.text.font.FontWeight
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The need and event-need composer. A club context ties the post to that club; the preferred
 * type ("Basic Need" or "Event Need") picks the form it opens with.
 */
@Composable
fun PostNeedScreen(
    currentUserId: String,
    currentUserName: String,
    currentCity: String,
    currentNeighborhood: String,
    currentLatitude: Double?,
    currentLongitude: Double?,
    clubContext: Club?,
    preferredNeedType: String?,
    onPublish: (NeedCard) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the club id and preferred type, so a different club or type resets the creation
    // type and category, while the other fields keep their saved text.
    val creationType = rememberSaveable(clubContext?.id, preferredNeedType) { mutableStateOf(preferredNeedType ?: "Basic Need") }
    // Null when there is no club context, so no category chip is selected until the user picks
    // one. With a club, "Event Need" preselects "Events" and any other type preselects "Clubs".
    val category = rememberSaveable(clubContext?.id, preferredNeedType) {
        mutableStateOf(clubContext?.let { if (preferredNeedType == "Event Need") "Events" else "Clubs" })
    }
    // Keyed only on the club id, so changing the preferred type keeps the chosen audience. A club
    // post always starts as "Club Members Only".
    val audience = rememberSaveable(clubContext?.id) { mutableStateOf(if (clubContext != null) "Club Members Only" else "Nearby People") }
    // These holders have no keys, so they survive a change of club or type and are restored after
    // the activity is recreated. City and neighborhood take the current location only when first
    // created.
    val targetInterest = rememberSaveable { mutableStateOf("") }
    val targetCity = rememberSaveable { mutableStateOf("") }
    val locationSharing = rememberSaveable { mutableStateOf("No location") }
    val title = rememberSaveable { mutableStateOf("") }
    val description = rememberSaveable { mutableStateOf("") }
    val city = rememberSaveable { mutableStateOf(currentCity) }
    val neighborhood = rememberSaveable { mutableStateOf(currentNeighborhood) }
    val eventStart = rememberSaveable { mutableStateOf("") }
    val eventEnd = rememberSaveable { mutableStateOf("") }
    val maxParticipants = rememberSaveable { mutableStateOf("") }
    val tagsText = rememberSaveable { mutableStateOf("") }
    val locationLabel = rememberSaveable { mutableStateOf("") }
    // The defaults "2 km", "Today" and "Connect" each appear in the matching option list, so one
    // chip starts selected.
    val range = rememberSaveable { mutableStateOf("2 km") }
    val expiry = rememberSaveable { mutableStateOf("Today") }
    val action = rememberSaveable { mutableStateOf("Connect") }
    // Plain remember is used, so error flags are not restored after recreation. Null means no
    // publish has been tried yet, and the ?.copy calls in the field handlers leave a null result
    // null, so typing before the first publish shows no errors.
    val validation = remember { mutableStateOf<NeedCardValidation?>(null) }
    val eventValidation = remember { mutableStateOf<EventNeedValidation?>(null) }
    // Recomputed on every recomposition from creationType, so switching the chip swaps the whole
    // form in one pass.
    val isEventNeed = creationType.value == "Event Need"
    // Bundles every state holder and callback, so the form item reads and writes the same state
    // that PostNeedScreen remembers.
    val form = PostNeedFormItem(
        clubContext, creationType, isEventNeed, category, audience, targetInterest, targetCity, locationSharing, title,
        description, city, neighborhood, eventStart, eventEnd, maxParticipants, tagsText, locationLabel, range, expiry,
        action, onPublish, currentLatitude, currentLongitude, currentUserId, currentUserName, validation, eventValidation
    )

    // The list has just two items, the header and the form, and the form's own Column lays out
    // every field.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Each item calls invoke() with the built object as receiver, inside the item's scope.
        item { with(PostNeedHeader(isEventNeed, clubContext)) { invoke() } }
        item { with(form) { invoke() } }
    }
}

/**
 * Draws the fields for whichever form isEventNeed selects and handles publishing. It keeps no
 * state of its own and mutates only the holders passed in.
 */
@Composable
internal fun ColumnScope.PostNeedFormColumn(
    clubContext: Club?,
    creationType: MutableState<String>,
    isEventNeed: Boolean,
    category: MutableState<String?>,
    audience: MutableState<String>,
    targetInterest: MutableState<String>,
    targetCity: MutableState<String>,
    locationSharing: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    city: MutableState<String>,
    neighborhood: MutableState<String>,
    eventStart: MutableState<String>,
    eventEnd: MutableState<String>,
    maxParticipants: MutableState<String>,
    tagsText: MutableState<String>,
    locationLabel: MutableState<String>,
    range: MutableState<String>,
    expiry: MutableState<String>,
    action: MutableState<String>,
    onSubmit: (NeedCard) -> Unit,
    defaultLatitude: Double?,
    defaultLongitude: Double?,
    currentUserId: String,
    currentUserName: String,
    validation: MutableState<NeedCardValidation?>,
    eventValidation: MutableState<EventNeedValidation?>
) {

    Column(
        modifier = Modifier.padding(vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        // The type chooser is shown only without a club context. Switching type clears both
        // validation results, so errors from the other form don't carry over, and resets location
        // sharing to "No location".
        if (clubContext == null) {
            ChoiceSection(
                title = "What are you creating?",
                options = creationOptions,
                selected = creationType.value,
                onSelected = {
                    creationType.value = it
                    validation.value = null; eventValidation.value = null
                    locationSharing.value = "No location"
                }
            )
        }
        // Picking a category also overwrites audience and target interest with suggestions. For
        // example, "Travel Help" without a club sets "Destination City Locals" and "Travel". The
        // error highlight reads from whichever validation result matches the current form.
        ChoiceSection(
            title = if (isEventNeed) "Event category" else "Need type",
            options = needCardCategories,
            selected = category.value,
            onSelected = {
                category.value = it
                audience.value = if (clubContext == null) suggestedAudienceForCategory(it) else "Club Members Only"
                targetInterest.value = suggestedInterestForCategory(it)
                validation.value = validation.value?.copy(
                    categoryError = false
                )
                eventValidation.value = eventValidation.value?.copy(categoryError = false)
            },
            hasError = if (isEventNeed) eventValidation.value?.categoryError == true else validation.value?.categoryError == true
        )
        // Basic needs only. Event needs get their audience when the NeedCard is built instead.
        if (!isEventNeed) {
            ChoiceSection(
                title = "Who should see this?",
                // Club posts can only target club members; other posts cannot.
                options = if (clubContext == null) postAudienceTypes.filter { it != "Club Members Only" } else listOf("Club Members Only"),
                selected = audience.value,
                onSelected = {
                    audience.value = it
                    validation.value = validation.value?.copy(
                        targetCityError = false
                    )
                }
            )
        }

        // Shown for "Travel Help" or any audience whose requiresTargetCity() is true. The
        // location-sharing chips live only here, so an event need uses whatever value
        // locationSharing last held.
        if (!isEventNeed && (category.value == "Travel Help" || audience.value.requiresTargetCity())) {
            FormTextField(
                value = targetCity.value,
                onValueChange = { targetCity.value = it; validation.value = validation.value?.copy(targetCityError = false) },
                label = "Target city",
                placeholder = "Mumbai",
                isError = validation.value?.targetCityError == true,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
            ChoiceSection(
                title = "Location sharing",
                options = listOf("No location", "Approximate neighborhood"),
                selected = locationSharing.value,
                onSelected = { locationSharing.value = it }
            )
        }

        // The interest typed here replaces the category suggestion. If it is left blank,
        // publishing falls back to suggestedInterestForCategory.
        if (!isEventNeed && audience.value == "Interest-Based") {
            FormTextField(
                value = targetInterest.value,
                onValueChange = { targetInterest.value = it },
                label = "Target interest",
                placeholder = "Football, Food, Travel...",
                isError = false,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
        }
        // Both validation results are cleared on every edit, since the same title state feeds both
        // forms.
        FormTextField(
            value = title.value,
            onValueChange = {
                title.value = it
                validation.value = validation.value?.copy(titleError = false)
                eventValidation.value = eventValidation.value?.copy(titleError = false)
            },
            label = if (isEventNeed) "Event title" else "Title",
            placeholder = if (isEventNeed) "Example: Football Match Volunteers" else "Example: Need 4 football players",
            isError = if (isEventNeed) eventValidation.value?.titleError == true else validation.value?.titleError == true,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
        FormTextField(
            value = description.value,
            onValueChange = {
                description.value = it
                validation.value = validation.value?.copy(descriptionError = false)
                eventValidation.value = eventValidation.value?.copy(descriptionError = false)
            },
            label = "Description",
            placeholder = "Add useful details for nearby people",
            isError = if (isEventNeed) eventValidation.value?.descriptionError == true else validation.value?.descriptionError == true,
            modifier = Modifier.padding(horizontal = 20.dp),
            minLines = 3
        )
        FormTextField(
            value = city.value,
            onValueChange = {
                city.value = it
                validation.value = validation.value?.copy(cityError = false)
                eventValidation.value = eventValidation.value?.copy(cityError = false)
            },
            label = "City",
            placeholder = "Udaipur",
            isError = if (isEventNeed) eventValidation.value?.cityError == true else validation.value?.cityError == true,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
        FormTextField(
            value = neighborhood.value,
            onValueChange = {
                neighborhood.value = it
                validation.value = validation.value?.copy(neighborhoodError = false)
                eventValidation.value = eventValidation.value?.copy(neighborhoodError = false)
            },
            label = "Neighborhood",
            placeholder = "Sector 5",
            isError = if (isEventNeed) eventValidation.value?.neighborhoodError == true else validation.value?.neighborhoodError == true,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
        // Event-only fields. Start, end, participant limit and tags each clear their own flag on
        // the event validation result when edited.
        if (isEventNeed) {
            FormTextField(
                value = eventStart.value,
                onValueChange = {
                    eventStart.value = it
                    eventValidation.value = eventValidation.value?.copy(startError = false)
                },
                label = "Event start date/time",
                placeholder = "2026-07-27 18:00",
                supportingText = "Use YYYY-MM-DD HH:mm.",
                isError = eventValidation.value?.startError == true,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
            FormTextField(
                value = eventEnd.value,
                onValueChange = {
                    eventEnd.value = it
                    eventValidation.value = eventValidation.value?.copy(endError = false)
                },
                label = "Event end date/time",
                placeholder = "2026-07-27 20:00",
                supportingText = "End must be after start and in the future.",
                isError = eventValidation.value?.endError == true,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
            // Non-digits are stripped and only three characters are kept, so pasting "1a2b34"
            // stores "123". An empty field gives null from toIntOrNull when published.
            FormTextField(
                value = maxParticipants.value,
                onValueChange = {
                    maxParticipants.value = it.filter(Char::isDigit).take(3)
                    eventValidation.value = eventValidation.value?.copy(participantLimitError = false)
                },
                label = "Max people needed",
                placeholder = "5",
                supportingText = "Enter a number from 1 to 100.",
                isError = eventValidation.value?.participantLimitError == true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.padding(horizontal = 20.dp)
            )
            FormTextField(
                value = tagsText.value,
                onValueChange = {
                    tagsText.value = it
                    eventValidation.value = eventValidation.value?.copy(tagsError = false)
                },
                label = "Tags",
                placeholder = "football, weekend, volunteers",
                supportingText = "Use at most 12 tags.",
                isError = eventValidation.value?.tagsError == true,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
            // Optional and never flagged. When filled in, it takes priority over the approximate
            // neighborhood text as the event's location label.
            FormTextField(
                value = locationLabel.value,
                onValueChange = { locationLabel.value = it },
                label = "Public place / location (optional)",
                placeholder = "Sector 5 Community Ground",
                isError = false,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
            Text(
                text = "Only add a public or approximate place. Exact residential addresses should stay private.",
                modifier = Modifier.padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            // Basic-need-only choices. Range and expiry labels are converted into metres and
            // expiry text only when the NeedCard is built.
            ChoiceSection(
                title = "Range",
                options = rangeOptions,
                selected = range.value,
                onSelected = { range.value = it }
            )
            ChoiceSection(
                title = "Expiry",
                options = expiryOptions,
                selected = expiry.value,
                onSelected = { expiry.value = it }
            )
            ChoiceSection(
                title = "Action",
                options = actionOptions,
                selected = action.value,
                onSelected = { action.value = it }
            )
        }
        // Validation runs on every tap, and storing the result is what makes the error flags
        // appear. A card is passed to onSubmit only when the result is valid, so an invalid tap
        // publishes nothing.
        Button(
            onClick = {
                if (isEventNeed) {
                    // Unparseable or blank text becomes null, and that null is passed as-is to the
                    // validator.
                    val startMillis = parseEventDateTime(eventStart.value)
                    val endMillis = parseEventDateTime(eventEnd.value)
                    // For "Football, , football ,Weekend", splitting and trimming give "Football",
                    // "", "football" and "Weekend". The blank is dropped, and distinct is
                    // case-sensitive, so ["Football", "football", "Weekend"] remains.
                    val parsedTags = tagsText.value.split(",")
                        .map { it.trim() }
                        .filter { it.isNotBlank() }
                        .distinct()
                    // The participant limit goes in as toIntOrNull(), so an empty field arrives as
                    // null rather than zero.
                    val result = validateEventNeedDraft(
                        title = title.value,
                        description = description.value,
                        category = category.value,
                        city = city.value,
                        neighborhood = neighborhood.value,
                        startAtMillis = startMillis,
                        endAtMillis = endMillis,
                        maxParticipants = maxParticipants.value.toIntOrNull(),
                        tags = parsedTags
                    )
                    eventValidation.value = result
                    // The same millisecond timestamp serves as the id suffix, the creation time
                    // and the update time.
                    if (result.isValid) {
                        val now = System.currentTimeMillis()
                        // A non-blank place label is used as typed. Otherwise approximate sharing
                        // gives, for example, "Sector 5, Udaipur", and any other sharing choice
                        // gives null.
                        val locationText = locationLabel.value.trim().ifBlank {
                            if (locationSharing.value == "Approximate neighborhood") "${neighborhood.value.trim()}, ${city.value.trim()}" else null
                        }
                        // The category is appended after the user's tags and the list is capped at
                        // 12. With 12 distinct user tags and a new category, the category is the
                        // one dropped.
                        val eventTags = (parsedTags + requireNotNull(category.value)).distinct().take(12)
                        // Event cards always use the "City" range, "Apply" as the action and
                        // "Whole City" as the audience unless a club is set. Coordinates are
                        // filled in only for approximate sharing. Both requireNotNull calls throw
                        // if category or the parsed limit is null.
                        onSubmit(
                            NeedCard(
                                id = "event-$now",
                                creatorId = currentUserId,
                                creatorName = currentUserName,
                                type = NeedCardType.EVENT_NEED,
                                category = requireNotNull(category.value),
                                title = title.value.trim(),
                                description = description.value.trim(),
                                neighborhood = neighborhood.value.trim(),
                                city = city.value.trim(),
                                centerLatitude = if (locationSharing.value == "Approximate neighborhood") defaultLatitude else null,
                                centerLongitude = if (locationSharing.value == "Approximate neighborhood") defaultLongitude else null,
                                rangeLabel = "City",
                                rangeMeters = rangeMetersForLabel("City"),
                                timeLabel = "Event",
                                actionLabel = "Apply",
                                interestedCount = 0,
                                status = "Open",
                                audienceType = if (clubContext == null) "Whole City" else "Club Members Only",
                                clubId = clubContext?.id,
                                tags = eventTags,
                                createdAtMillis = now,
                                updatedAtMillis = now,
                                eventStartAtMillis = startMillis,
                                eventEndAtMillis = endMillis,
                                maxParticipants = requireNotNull(maxParticipants.value.toIntOrNull()),
                                eventStatus = EventNeedStatus.OPEN,
                                locationLabel = locationText,
                                formQuestions = defaultEventFormQuestions
                            )
                        )
                    }
                } else {
                    // Audience and target city are checked too, unlike the event path, which
                    // instead checks times, participant limit and tags.
                    val result = validateNeedCardDraft(
                        title = title.value,
                        description = description.value,
                        category = category.value,
                        city = city.value,
                        neighborhood = neighborhood.value,
                        audienceType = audience.value,
                        targetCity = targetCity.value
                    )
                    validation.value = result
                    if (result.isValid) {
                        // The id is "local-" plus the current millis. The neighborhood doubles as
                        // the target neighborhood, and a blank target interest falls back to the
                        // category's suggestion, for example "Sports & Players" to "Football".
                        onSubmit(
                            NeedCard(
                                id = "local-${System.currentTimeMillis()}",
                                creatorId = currentUserId,
                                creatorName = currentUserName,
                                category = requireNotNull(category.value),
                                title = title.value.trim(),
                                description = description.value.trim(),
                                city = city.value.trim(),
                                neighborhood = neighborhood.value.trim(),
                                centerLatitude = if (locationSharing.value == "Approximate neighborhood") defaultLatitude else null,
                                centerLongitude = if (locationSharing.value == "Approximate neighborhood") defaultLongitude else null,
                                rangeLabel = range.value,
                                rangeMeters = rangeMetersForLabel(range.value),
                                timeLabel = expiry.value.toTimeLabel(),
                                actionLabel = action.value,
                                interestedCount = 0,
                                status = "Active",
                                audienceType = audience.value,
                                clubId = clubContext?.id,
                                targetCity = targetCity.value.trim(),
                                targetNeighborhood = neighborhood.value.trim(),
                                targetInterest = targetInterest.value.trim().ifBlank { suggestedInterestForCategory(requireNotNull(category.value)) }.trim()
                            )
                        )
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            shape = RoundedCornerShape(15.dp),
            contentPadding = PaddingValues(vertical = 14.dp)
        ) {
            // The label follows the current form, so it switches as soon as the creation type
            // changes.
            Text(if (isEventNeed) "Publish event" else "Publish need")
        }
        Text(
            text = if (isEventNeed) {
                "Applications stay private between applicants and the event organizer."
            } else {
                "This post is saved to your Townmark account and matched to relevant nearby people."
            },
            modifier = Modifier.padding(horizontal = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Renders one chip per option. A null selection, or a value not in options, highlights no chip.
 * When hasError is true, the title turns to the error colour and a fixed message is added below
 * the chips.
 */
@Composable
private fun ChoiceSection(title: String, options: List<String>, selected: String?, onSelected: (String) -> Unit, hasError: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            title,
            modifier = Modifier.padding(horizontal = 20.dp),
            color = if (hasError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
        // A horizontally scrolling row, so long option lists such as the categories don't wrap.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(options) { option ->
                val active = option == selected
                // The 999.dp corner radius is larger than any chip height, so each chip renders as
                // a pill.
                Surface(
                    onClick = { onSelected(option) },
                    shape = RoundedCornerShape(999.dp),
                    color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface,
                    contentColor = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    border = BorderStroke(1.dp, if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant),
                ) {
                    Text(
                        option,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                    )
                }
            }
        }
        // The message is fixed text, and of the calls here only the category section passes
        // hasError.
        if (hasError) {
            Text("Select a need type.", modifier = Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The default error message comes from the label, so "Title" shows "Title is required.". While
 * isError is true it replaces any supporting hint, and with no hint and no error the slot is left
 * empty.
 */
@Composable
private fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    isError: Boolean,
    modifier: Modifier = Modifier,
    minLines: Int = 1,
    errorMessage: String = "$label is required.",
    supportingText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        minLines = minLines,
        isError = isError,
        supportingText = if (isError) {
            { Text(errorMessage) }
        } else if (supportingText != null) {
            { Text(supportingText) }
        } else {
            null
        },
        keyboardOptions = keyboardOptions,
        shape = RoundedCornerShape(15.dp),
    )
}

/**
 * Non-lenient parsing rejects out-of-range fields such as month 13 or minute 61 instead of rolling
 * them over. Locale.US fixes how the pattern is read. runCatching turns a ParseException into
 * null, and the millis are read in the device's default time zone.
 */
fun parseEventDateTime(value: String): Long? = runCatching {
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }.parse(value.trim())?.time
}.getOrNull()

/**
 * Selected range labels are turned into metres through rangeMetersForLabel only when a basic need
 * is published.
 */
private val rangeOptions = listOf("500m", "2 km", "5 km", "City")
private val expiryOptions = listOf("1 hour", "3 hours", "Today", "7 days")
private val actionOptions = listOf("Join", "Suggest", "View", "Connect")
/**
 * The creation chips use the exact strings that isEventNeed compares against.
 */
private val creationOptions = listOf("Basic Need", "Event Need")

/**
 * Gives the audience preselected after a category is picked without a club, for example "Society"
 * to "Society Only". Unlisted categories fall back to "Nearby People".
 */
private fun suggestedAudienceForCategory(category: String): String =
    when (category) {
        "Local Suggestions" -> "Whole City"
        "Society" -> "Society Only"
        "Sports & Players" -> "Nearby People"
        "Clubs" -> "Interest-Based"
        "Travel Help" -> "Destination City Locals"
        "City’s New" -> "Whole City"
        "City\u00e2\u20ac\u2122s New" -> "Whole City"
        else -> "Nearby People"
    }

/**
 * Unlisted categories suggest their own name as the interest, so "Events" gives "Events".
 */
private fun suggestedInterestForCategory(category: String): String =
    when (category) {
        "Local Suggestions" -> "Local Suggestions"
        "Sports & Players" -> "Football"
        "Society" -> "Society"
        "Clubs" -> "Clubs"
        "Travel Help" -> "Travel"
        "City’s New" -> "Food"
        "City\u00e2\u20ac\u2122s New" -> "Food"
        else -> category
    }

/**
 * Anything unmatched, including "7 days" itself, becomes "Expires in 7 days", while "3 hours", for
 * example, becomes "Expires in 3 hours".
 */
private fun String.toTimeLabel(): String =
    when (this) {
        "1 hour" -> "Expires in 1 hour"
        "3 hours" -> "Expires in 3 hours"
        "Today" -> "Expires today"
        else -> "Expires in 7 days"
    }
