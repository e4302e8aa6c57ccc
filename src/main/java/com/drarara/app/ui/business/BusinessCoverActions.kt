/*
 * Handles the business cover photo. saveCover uploads the previewed attachment and streams
 * percentages into coverUploadProgress. On success it hands a profile copy with the new banner URL
 * to onBusinessProfileChange, and it drops the preview only when that save reports true.
 * removeCover saves the profile with an empty banner and then deletes the stored file if it passes
 * a path check. Both functions set coverUploading before any async work and clear it in every
 * callback branch, so callers can disable the cover controls in between.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaStoragePaths
import com.drarara.app.model.MediaUploadActionResult
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.platform.LocalMediaRepository

/** Uploads the previewed cover, then saves it as the profile's banner. */
internal fun saveCover(
    mediaUploadRepository: MediaUploadRepository,
    onMessage: (String?) -> Unit,
    businessProfile: BusinessProfile,
    coverAttachment: MutableState<MediaAttachment?>,
    coverUploading: MutableState<Boolean>,
    coverUploadProgress: MutableIntState,
    onBusinessProfileChange: (BusinessProfile, (Boolean) -> Unit) -> Unit,
    localMediaRepository: LocalMediaRepository,
) {
    // With no preview there is nothing to upload, and returning here leaves coverUploading
    // untouched.
    val attachment = coverAttachment.value ?: return
    coverUploading.value = true
    // Reset so the progress for this upload does not start at the last run's value.
    coverUploadProgress.intValue = 0
    mediaUploadRepository.uploadBusinessCoverImage(
        ownerUid = businessProfile.ownerAccountId,
        businessId = businessProfile.businessId,
        attachment = attachment,
        onStage = { },
        onProgress = { coverUploadProgress.intValue = it },
    ) { result ->
        when (result) {
            is MediaUploadActionResult.Success ->
                onBusinessProfileChange(businessProfile.copy(bannerImageUrl = result.upload.downloadUrl)) { saved ->
                    coverUploading.value = false
                    // A failed save keeps the preview and its local copy, so Save can be pressed
                    // again; the uploading flag is cleared in both cases.
                    if (saved) dismissCoverPreview(localMediaRepository, coverAttachment)
                }
            is MediaUploadActionResult.Error -> {
                coverUploading.value = false
                onMessage(result.message)
            }
        }
    }
}

/** Drops the previewed cover and its local copy. */
internal fun dismissCoverPreview(localMediaRepository: LocalMediaRepository, coverAttachment: MutableState<MediaAttachment?>) {
    // The local copy is deleted before the state is cleared, because the delete call needs the
    // attachment that is being dropped.
    localMediaRepository.deleteAttachment(coverAttachment.value)
    coverAttachment.value = null
}

/**
 * Clears the banner; once the profile is saved, the stored file is deleted when it lies under this
 * business's own banner folder.
 */
internal fun removeCover(
    businessProfile: BusinessProfile,
    onBusinessProfileChange: (BusinessProfile, (Boolean) -> Unit) -> Unit,
    showCoverActions: MutableState<Boolean>,
    coverUploading: MutableState<Boolean>,
    mediaUploadRepository: MediaUploadRepository?,
) {
    // Captured before the copy below blanks it, because the stored file is found from this URL.
    val url = businessProfile.bannerImageUrl
    showCoverActions.value = false
    coverUploading.value = true
    // The banner is cleared by saving an empty string, and the menu closes at once whatever the
    // outcome.
    onBusinessProfileChange(businessProfile.copy(bannerImageUrl = "")) { saved ->
        coverUploading.value = false
        // If the save fails, the profile still points at the file, so nothing is deleted.
        if (!saved) return@onBusinessProfileChange
        // Only paths under this business's own banner folder are deleted. For owner u1 and
        // business b9, businesses/u1/b9/profile/banner/a.jpg is deleted. Any other path, or a URL
        // that maps to no path, is left alone, and a null repository skips the delete.
        MediaStoragePaths.storagePathFromDownloadUrl(url)
            ?.takeIf { it.startsWith("businesses/${businessProfile.ownerAccountId}/${businessProfile.businessId}/profile/banner/") }
            ?.let { mediaUploadRepository?.deleteUploadedMedia(it) }
    }
}

// The cover menu's button labels.
object CoverMenuLabels {
    internal val changeCoverPhotoLabel: @Composable RowScope.() -> Unit = { Text("Change cover photo", color = businessInk, fontFamily = businessBodyFont) }
    internal val removeCoverPhotoLabel: @Composable RowScope.() -> Unit = { Text("Remove cover photo", color = businessInk, fontFamily = businessBodyFont) }
}
