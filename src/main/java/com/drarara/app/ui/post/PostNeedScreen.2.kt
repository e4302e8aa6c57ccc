package com.drarara.app.ui.post

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.EventNeedValidation
import com.drarara.app.model.NeedCard
import com.drarara.app.model.NeedCardValidation
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun PostNeedScreen(
    userId: String? = "demo-user",
    currentUserName: String,
    defaultCity: String,
    defaultNeighborhood: String,
    latitude: Double? = null,
    longitude: Double? = null,
    club: Club? = null,
    defaultCreationType: String? = "Basic Need",
    onSubmit: (NeedCard) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the club id and default type, so a different club or default type resets the
    // creation type and category, while the other fields keep their saved text.
    var creationType by rememberSaveable(club?.id, defaultCreationType) { mutableStateOf(defaultCreationType) }
    // Null when there is no club; with a club, "Event Need" starts under "Events" and anything
    // else under "Clubs".
    var category by rememberSaveable(club?.id, defaultCreationType) { mutableStateOf(club?.let { if (defaultCreationType == "Event Need") "Events" else "Clubs" }) }
    var title by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }
    var city by rememberSaveable { mutableStateOf(defaultCity) }
    var neighborhood by rememberSaveable { mutableStateOf(defaultNeighborhood) }
    // Keyed only on the club id, so changing the default type alone keeps the chosen audience.
    var audienceMode by rememberSaveable(club?.id) { mutableStateOf(if (club != null) "Club Members Only" else "Nearby People") }
    var choice by rememberSaveable { mutableStateOf("") }
    var interest by rememberSaveable { mutableStateOf("") }
    var radius by rememberSaveable { mutableStateOf("2 km") }
    var timeLeft by rememberSaveable { mutableStateOf("Today") }
    var action by rememberSaveable { mutableStateOf("Connect") }
    // Held with remember rather than rememberSaveable, so validation errors are not restored after
    // the activity is recreated.
    var basicError by remember { mutableStateOf<NeedCardValidation?>(null) }
    var eventError by remember { mutableStateOf<EventNeedValidation?>(null) }
    var eventTitle by rememberSaveable { mutableStateOf("") }
    var eventDescription by rememberSaveable { mutableStateOf("") }
    var eventStart by rememberSaveable { mutableStateOf("") }
    var eventEnd by rememberSaveable { mutableStateOf("") }
    var eventLocation by rememberSaveable { mutableStateOf("") }
    var eventLocationLabel by rememberSaveable { mutableStateOf("No location") }
    val eventMode = creationType == "Event Need"

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { PostNeedHeader(eventMode, club) }
        item { PostNeedForm(club, creationType, eventMode, category, audienceMode, interest, choice, eventLocationLabel, eventTitle, eventDescription, city, neighborhood, title, description, eventStart, eventEnd, eventLocation, radius, timeLeft, action, onSubmit, latitude, longitude, userId, currentUserName, basicError, eventError) }
    }
}

@Composable
private fun ChoiceSection(title: String, options: List<String>, selected: String, onSelect: (String) -> Unit, hasError: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            title,
            modifier = Modifier.padding(horizontal = 20.dp),
            color = if (hasError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(options) { option ->
                val active = option == selected
                Surface(
                    onClick = { onSelect(option) },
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
        // The message is fixed and does not use the section title.
        if (hasError) {
            Text("Select a need type.", modifier = Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}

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
        } else {
            // Null removes the supporting-text slot, so a valid field does not reserve space under
            // itself.
            null
        },
        keyboardOptions = keyboardOptions,
        shape = RoundedCornerShape(15.dp),
    )
}

/**
 * Returns epoch millis in the device time zone, or null for blank or malformed input. Strict
 * parsing rejects a day past the end of its month instead of rolling it into the next month. A new
 * formatter is made on each call because SimpleDateFormat is not thread-safe.
 */
fun parseEventDateTime(value: String): Long? = runCatching {
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }.parse(value.trim())?.time
}.getOrNull()

/**
 * The defaults "2 km", "Today", "Connect" and "Basic Need" are entries of these lists, so one chip
 * starts out selected.
 */
private val rangeOptions = listOf("500m", "2 km", "5 km", "City")
private val expiryOptions = listOf("1 hour", "3 hours", "Today", "7 days")
private val actionOptions = listOf("Join", "Suggest", "View", "Connect")
private val creationOptions = listOf("Basic Need", "Event Need")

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
 * Any value not listed, including "7 days", becomes "Expires in 7 days".
 */
private fun String.toTimeLabel(): String =
    when (this) {
        "1 hour" -> "Expires in 1 hour"
        "3 hours" -> "Expires in 3 hours"
        "Today" -> "Expires today"
        else -> "Expires in 7 days"
    }
