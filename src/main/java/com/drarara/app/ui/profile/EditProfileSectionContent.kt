/*
 * Edits the avatar part of a profile through state objects owned by the caller, which keep the
 * pending choices between recompositions. A preview shows the profile with those edits applied.
 * The photo editor and the preset chips both write the shared label and attachment states, and
 * each keeps the other consistent. Picking a photo selects "Photo", and choosing any other preset
 * drops the picked attachment. The photo editor receives the negated saving flag.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.UserProfile
import com.drarara.app.model.avatarPresetOptions
import com.drarara.app.platform.LocalMediaRepository
import com.drarara.app.ui.components.ProfileImageEditor

@Composable
internal fun ColumnScope.EditProfileSectionContent(
    userProfile: UserProfile,
    avatarLabel: MutableState<String>,
    onMessage: (String) -> Unit,
    localMediaRepository: LocalMediaRepository,
    initials: MutableState<String>,
    fullName: MutableState<String>,
    avatarAttachment: MutableState<MediaAttachment?>,
    saving: MutableState<Boolean>,
) {
    // Preview of the avatar as it will look with the pending edits applied
    ProfileAvatar(
        userProfile.copy(
            fullName = fullName.value.ifBlank { userProfile.fullName },
            avatarType = when (avatarLabel.value) {
                "Photo" -> "image"
                "Initials" -> "initials"
                else -> "emoji"
            },
            avatarValue = when (avatarLabel.value) {
                "Photo" -> userProfile.avatarValue
                "Initials" -> initials.value
                else -> avatarValueFor(avatarLabel.value)
            },
        ),
        78,
    )
    // The stored avatar value is passed only when the saved profile's avatar type is "image";
    // otherwise it receives null alongside the current initials.
    ProfileImageEditor(
        userProfile.avatarValue.takeIf { userProfile.avatarType == "image" },
        initials.value,
        avatarAttachment.value,
        { attachment ->
            avatarAttachment.value = attachment
            // Picking an image forces the "Photo" label so the chips and preview match. Clearing
            // the image (null) leaves the label unchanged.
            if (attachment != null) {
                avatarLabel.value = "Photo"
            }
        },
        onMessage,
        !saving.value,
    )
    // The chip labels are the first element of each avatarPresetOptions pair.
    SelectableChipRow(
        avatarPresetOptions.map { it.first },
        avatarLabel.value,
        { label ->
            avatarLabel.value = label
            // Leaving the photo option discards any locally picked image
            if (label != "Photo") {
                // This runs on every non-Photo pick, including re-tapping the current one, and
                // hands over whatever attachment is currently held.
                localMediaRepository.deleteAttachment(avatarAttachment.value)
                avatarAttachment.value = null
            }
        },
    )
    // The initials state survives while this field is hidden, so switching back to "Initials"
    // restores the earlier input.
    if (avatarLabel.value == "Initials") {
        // Input is cut to three characters and uppercased, so "abcd" becomes "ABC".
        ProfileTextField(
            initials.value,
            { initials.value = it.take(3).uppercase() },
            "Initials",
            "NR",
            false,
        )
    }
}
