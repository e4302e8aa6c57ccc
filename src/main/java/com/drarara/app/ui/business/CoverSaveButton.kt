/*
 * Renders the cover Save button, which passes all its arguments to saveCover on click. It reads
 * the shared uploading flag and progress counter to disable itself and show the upload percentage
 * while an upload runs.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.platform.LocalMediaRepository

@Composable
internal fun CoverSaveButton(
    mediaUploadRepository: MediaUploadRepository,
    onMessage: (String?) -> Unit,
    businessProfile: BusinessProfile,
    onBusinessProfileChange: (BusinessProfile, (Boolean) -> Unit) -> Unit,
    localMediaRepository: LocalMediaRepository,
    coverAttachment: MutableState<MediaAttachment?>,
    coverUploading: MutableState<Boolean>,
    coverUploadProgress: MutableIntState,
) {
    // Disabling the button while coverUploading is true stops a second saveCover call from
    // starting mid-upload. The flag is read from Compose state, so the button recomposes whenever
    // it changes.
    Button(
        onClick = {
            saveCover(
                mediaUploadRepository = mediaUploadRepository,
                onMessage = onMessage,
                businessProfile = businessProfile,
                coverAttachment = coverAttachment,
                coverUploading = coverUploading,
                coverUploadProgress = coverUploadProgress,
                onBusinessProfileChange = onBusinessProfileChange,
                localMediaRepository = localMediaRepository,
            )
        },
        enabled = !coverUploading.value,
    ) {
        // The label switches on the same flag: with progress at 42 it reads "Uploading 42%", and
        // once the flag is false it shows "Save" whatever the counter holds.
        Text(
            if (coverUploading.value) {
                "Uploading ${coverUploadProgress.intValue}%"
            } else {
                "Save"
            },
        )
    }
}
