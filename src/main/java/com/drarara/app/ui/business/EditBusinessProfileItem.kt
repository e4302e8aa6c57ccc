/*
 * Wraps the business profile edit form as a callable lazy list item. Saving forwards the edited
 * profile to onBusinessProfileChange and relays the success flag back to the form. Only on success
 * does it switch the owner mode back to Profile. Adding photos opens an image-only gallery picker
 * whose result type is a list of URIs, and that result is handled where the caller registered the
 * picker. The caller-owned uploading, current and total states drive the button label and whether
 * adding is enabled.
 */
package com.drarara.app.ui.business

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.MediaUploadRepository

internal class EditBusinessProfileItem(
    private val businessProfile: BusinessProfile,
    private val mediaUploadRepository: MediaUploadRepository?,
    private val onBusinessProfileChange: (
        BusinessProfile,
        (Boolean) -> Unit,
    ) -> Unit,
    private val ownerModeState: MutableState<BusinessOwnerMode>,
    private val galleryPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<@JvmSuppressWildcards Uri>>,
    private val onMessage: (String) -> Unit,
    private val galleryUploadingState: MutableState<Boolean>,
    private val galleryUploadCurrentState: MutableIntState,
    private val galleryUploadTotalState: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // While an upload runs, the label reads from the two int states, so current 2 and
            // total 5 give "Uploading 2 of 5". Adding is allowed only with no upload running, a
            // non-null repository and fewer than 12 gallery URLs, so 11 photos still allow it and
            // 12 do not.
            EditBusinessProfileForm(
                businessProfile = businessProfile,
                mediaUploadRepository = mediaUploadRepository,
                onSave = { updatedProfile, onComplete ->
                    onBusinessProfileChange(updatedProfile) { saved ->
                        onComplete(saved)
                        // onComplete runs before the mode change, so the form learns the outcome
                        // first. On a failed save the owner mode stays as it was.
                        if (saved) ownerModeState.value = BusinessOwnerMode.Profile
                    }
                },
                onAddPhotos = {
                    if (!galleryUploadingState.value) {
                        // This guard repeats the uploading check from canAddPhotos, so a click
                        // that arrives while an upload is running does nothing.
                        galleryPicker.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        )
                    }
                },
                addPhotosLabel = if (galleryUploadingState.value) "Uploading ${
                    galleryUploadCurrentState.intValue
                } of ${galleryUploadTotalState.intValue}"
                else "+ Add Photos",
                // the gallery holds at most 12 photos
                canAddPhotos = !galleryUploadingState.value &&
                        mediaUploadRepository != null &&
                        businessProfile.galleryUrls.size < 12,
                onMessage = onMessage,
            )
        }
    }
}
