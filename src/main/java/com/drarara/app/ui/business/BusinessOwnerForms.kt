/*
 * Holds two owner forms and a labelled switch row. AdDraftForm keeps its fields in saveable state,
 * checks the title and then the date range, and sends one AdCampaignDraft to createAdDraft.
 * EditBusinessProfileForm seeds one state per field from the profile and builds an edited copy on
 * Save. When a logo was picked and an upload repository exists, it uploads the logo first and
 * saves the copy with the new avatar. In both forms, a saving flag disables the submit button from
 * the click until the callback, and every callback branch clears it.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.AdCampaign
import com.drarara.app.model.AdCampaignDraft
import com.drarara.app.model.AdPricing
import com.drarara.app.model.BusinessBooking
import com.drarara.app.model.BusinessBookingRepository
import com.drarara.app.model.BusinessBookingResult
import com.drarara.app.model.BusinessBookingStatus
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.ContentRepository
import com.drarara.app.model.DiscoveryRadiusOption
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaUploadActionResult
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.model.supportsTableBooking
import com.drarara.app.model.toCanonicalDateMillis
import com.drarara.app.model.validatePromotionDateRange
import com.drarara.app.ui.components.DateRangeSelector
import com.drarara.app.ui.components.ProfileImageEditor
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale

/** A new ad: copy, target area, reach package with its price, and start and end dates. */
@Composable
internal fun AdDraftForm(businessProfile: BusinessProfile, repository: ContentRepository, onMessage: (String) -> Unit) {
    // Fields are saveable, so typed text survives recreation. Neighborhood and interests start
    // from the profile.
    val title = rememberSaveable { mutableStateOf("") }
    val caption = rememberSaveable { mutableStateOf("") }
    val neighborhood = rememberSaveable { mutableStateOf(businessProfile.neighborhood) }
    val tags = rememberSaveable { mutableStateOf(businessProfile.category) }
    // Saveable because LocalDate is Serializable. The default range runs from today to today plus
    // two days.
    val startDate = rememberSaveable { mutableStateOf(LocalDate.now()) }
    val endDate = rememberSaveable { mutableStateOf(LocalDate.now().plusDays(2)) }
    // Starts at the first package's radius. The price line below follows whichever radius is
    // chosen.
    val radius = rememberSaveable { mutableIntStateOf(AdPricing.packages.first().radiusMeters) }
    // Not saveable, so a pending request's flag is not restored after recreation.
    val saving = remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CreateOfferText()
        OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), label = { Text("Ad title") }, singleLine = true)
        OutlinedTextField(caption.value, { caption.value = it }, Modifier.fillMaxWidth(), label = { Text("Caption") }, minLines = 2)
        OutlinedTextField(neighborhood.value, { neighborhood.value = it }, Modifier.fillMaxWidth(), label = { Text("Target neighborhood") }, singleLine = true)
        OutlinedTextField(tags.value, { tags.value = it }, Modifier.fillMaxWidth(), label = { Text("Target interests (comma separated)") }, singleLine = true)
        Text("Reach", color = businessInk, fontWeight = FontWeight.Bold, fontFamily = businessBodyFont)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { AdDraftFormReachPackages(radius) }
        // Dates before today cannot be picked.
        DateRangeSelector(startDate.value, endDate.value, { startDate.value = it }, { endDate.value = it }, minDate = LocalDate.now())
        // Recomputed through AdPricing on every radius change.
        Text(
            "${AdPricing.labelFor(radius.intValue)} · ₹${AdPricing.priceInRupees(radius.intValue)}",
            color = businessSecondary,
            fontWeight = FontWeight.Bold,
            fontFamily = businessBodyFont,
        )
        Button(
            onClick = {
                if (title.value.isBlank()) {
                    onMessage("Add a title for your ad.")
                    return@Button
                }
                val dates = validatePromotionDateRange(startDate.value, endDate.value)
                if (!dates.isValid) {
                    onMessage(dates.message.orEmpty())
                    return@Button
                }
                saving.value = true
                repository.createAdDraft(
                    businessProfile,
                    AdCampaignDraft(
                        title = title.value.trim(),
                        caption = caption.value.trim(),
                        imagePlaceholder = "Category artwork",
                        targetCity = businessProfile.city,
                        targetNeighborhood = neighborhood.value.trim(),
                        targetTags = tags.value.split(",").map { it.trim() }.filter { it.isNotBlank() },
                        radiusMeters = radius.intValue,
                        startDateMillis = startDate.value.toCanonicalDateMillis(),
                        endDateMillis = endDate.value.toCanonicalDateMillis(),
                    ),
                ) { result ->
                    saving.value = false
                    // On success only the title and caption reset; neighborhood, interests, reach
                    // and dates stay for the next ad. Interests are split on commas with blanks
                    // dropped, so "cafe, , bakery" was sent as cafe and bakery.
                    when (result) {
                        is ContentActionResult.Success -> {
                            title.value = ""
                            caption.value = ""
                            onMessage("Ad draft created.")
                        }
                        is ContentActionResult.Error -> onMessage(result.message)
                    }
                }
            },
            enabled = !saving.value,
            colors = ButtonDefaults.buttonColors(containerColor = businessSecondary),
        ) { AdDraftFormButtonLabel(saving) }
    }
}

/**
 * The business's settings: identity, place, hours, services, contact visibility, discovery radius,
 * table booking and gallery. Save hands the edited profile to onSave.
 */
@Composable
internal fun EditBusinessProfileForm(
    businessProfile: BusinessProfile,
    mediaUploadRepository: MediaUploadRepository?,
    onSave: (BusinessProfile, (Boolean) -> Unit) -> Unit,
    onAddPhotos: () -> Unit,
    addPhotosLabel: String,
    canAddPhotos: Boolean,
    onMessage: (String) -> Unit,
) {
    // Every field below is keyed on the profile, so a new profile value, such as one arriving
    // after a save, resets the fields and drops unsaved edits.
    val p = businessProfile
    val name = rememberSaveable(p) { mutableStateOf(p.businessName) }
    val handle = rememberSaveable(p) { mutableStateOf(p.businessHandle) }
    val description = rememberSaveable(p) { mutableStateOf(p.description) }
    val city = rememberSaveable(p) { mutableStateOf(p.city) }
    val neighborhood = rememberSaveable(p) { mutableStateOf(p.neighborhood) }
    val address = rememberSaveable(p) { mutableStateOf(p.publicAddress) }
    val hours = rememberSaveable(p) { mutableStateOf(p.openingHours) }
    // Services are edited as one comma-separated string and split back on Save, so "Cuts,  Color,
    // " becomes Cuts and Color.
    val services = rememberSaveable(p) { mutableStateOf(p.services.joinToString(", ")) }
    val showPhone = rememberSaveable(p) { mutableStateOf(p.showPhone) }
    val showEmail = rememberSaveable(p) { mutableStateOf(p.showEmail) }
    val showAddress = rememberSaveable(p) { mutableStateOf(p.showAddress) }
    val allowMessages = rememberSaveable(p) { mutableStateOf(p.allowCustomerMessages) }
    // Held with remember rather than rememberSaveable, so after activity recreation it is rebuilt
    // from the profile instead of keeping the choice.
    val radius = remember(p) { mutableStateOf(DiscoveryRadiusOption.from(p.discoveryRadiusMode, p.discoveryRadiusMeters)) }
    val tableBooking = rememberSaveable(p) { mutableStateOf(p.tableBookingEnabled) }
    // Tables and interval are edited as text and parsed back to numbers on Save.
    val tables = rememberSaveable(p) { mutableStateOf(p.onlineBookableTables.toString()) }
    val bookingInterval = rememberSaveable(p) { mutableStateOf(p.bookingIntervalMinutes.toString()) }
    // Has no key, so a profile update during a save does not reset the flag.
    val saving = remember { mutableStateOf(false) }
    // The logo: a picked photo is previewed here and uploaded on Save as the business's avatar.
    val logo = remember { mutableStateOf<MediaAttachment?>(null) }
    val logoProgress = remember { mutableIntStateOf(0) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        EditBusinessProfileText()
        // The current avatar is passed only when its type is image, and editing is blocked while
        // saving.
        ProfileImageEditor(p.avatarValue.takeIf { p.avatarType == "image" }, p.businessName, logo.value, { logo.value = it }, onMessage, !saving.value)
        // The order of this list is the on-screen order of the text fields.
        listOf(
            "Business name" to name, "Handle" to handle, "About" to description, "City" to city,
            "Neighborhood" to neighborhood, "Public address" to address, "Opening hours" to hours,
            "Services (comma separated)" to services,
        ).forEach { (label, state) ->
            OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) })
        }
        listOf(
            "Show phone" to showPhone, "Show email" to showEmail, "Show address" to showAddress,
            "Allow customer messages" to allowMessages,
        ).forEach { (label, state) -> SettingSwitch(label, state) }
        // Each radius option carries both a mode and a meter value, and both are written together
        // on Save.
        Text("Discovery radius", color = businessInk, fontWeight = FontWeight.Bold, fontFamily = businessBodyFont)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            DiscoveryRadiusOptionsContent(radius.value) { radius.value = it }(this)
        }
        // Table booking controls appear only for categories that supportsTableBooking accepts, but
        // their values are written on Save either way.
        if (supportsTableBooking(p.category)) {
            SettingSwitch("Table booking", tableBooking)
            if (tableBooking.value) {
                // Non-digits are dropped as they are typed, so "1a2" becomes 12, and an empty
                // field saves as 0.
                OutlinedTextField(tables.value, { tables.value = it.filter(Char::isDigit) }, Modifier.fillMaxWidth(), label = { Text("Tables bookable online") })
                val intervalButtons = BusinessEditIntervalButtons(bookingInterval)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { with(intervalButtons) { invoke() } }
            }
        }
        // The 12-photo limit matches the cap used by the dashboard picker.
        Text("Gallery (${p.galleryUrls.size}/12)", color = businessInk, fontWeight = FontWeight.Bold, fontFamily = businessBodyFont)
        // Gallery rows are handed onSave and the upload repository directly, apart from this
        // form's Save button.
        val galleryRow = GalleryPhotoRow(p, onSave, mediaUploadRepository)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { with(galleryRow) { Content() } }
        val uploadLabel = GalleryUploadLabel(addPhotosLabel)
        // Runs the caller's picker; both the label and the enabled state come from the caller.
        OutlinedButton(onClick = onAddPhotos, enabled = canAddPhotos) { with(uploadLabel) { Content() } }
        // Save trims every text field, and an unparsable interval keeps the profile's current
        // value rather than zero. With no picked logo, or no upload repository, the copy is saved
        // directly and any picked logo is ignored. Otherwise the upload runs first and its URL
        // becomes an image avatar.
        Button(
            onClick = {
                saving.value = true
                val save: (BusinessProfile) -> Unit = { profile -> onSave(profile) { saving.value = false } }
                val edited =
                    p.copy(
                        businessName = name.value.trim(),
                        businessHandle = handle.value.trim(),
                        description = description.value.trim(),
                        city = city.value.trim(),
                        neighborhood = neighborhood.value.trim(),
                        publicAddress = address.value.trim(),
                        openingHours = hours.value.trim(),
                        services = services.value.split(",").map { it.trim() }.filter { it.isNotBlank() },
                        showPhone = showPhone.value,
                        showEmail = showEmail.value,
                        showAddress = showAddress.value,
                        allowCustomerMessages = allowMessages.value,
                        discoveryRadiusMode = radius.value.mode,
                        discoveryRadiusMeters = radius.value.meters,
                        tableBookingEnabled = tableBooking.value,
                        onlineBookableTables = tables.value.toIntOrNull() ?: 0,
                        bookingIntervalMinutes = bookingInterval.value.toIntOrNull() ?: p.bookingIntervalMinutes,
                    )
                val attachment = logo.value
                if (attachment == null || mediaUploadRepository == null) save(edited) else mediaUploadRepository.uploadProfileImage(
                    p.ownerAccountId, p.businessId, attachment, {}, { logoProgress.intValue = it },
                ) { upload ->
                    when (upload) {
                        is MediaUploadActionResult.Success -> save(edited.copy(avatarType = "image", avatarValue = upload.upload.downloadUrl))
                        is MediaUploadActionResult.Error -> {
                            // A failed logo upload saves nothing: the flag clears and the message
                            // is shown, and the form's edits stay in place.
                            saving.value = false
                            onMessage(upload.message)
                        }
                    }
                }
            },
            enabled = !saving.value,
            colors = ButtonDefaults.buttonColors(containerColor = businessSecondary),
        ) {
            // The label reads the saving flag, the picked logo and the upload progress together.
            with(SaveProfileButtonLabel(saving, logo, logoProgress)) { Content() }
        }
    }
}

/**
 * The label takes all spare width, which pins the switch to the row's end, and toggling writes
 * straight into the given state.
 */
@Composable
private fun SettingSwitch(label: String, state: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = businessInk, fontFamily = businessBodyFont)
        Switch(state.value, { state.value = it })
    }
}
