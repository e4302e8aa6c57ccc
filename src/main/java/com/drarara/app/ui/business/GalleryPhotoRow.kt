/*
 * Shows each gallery URL of a business profile as a 72 dp thumbnail with a Remove button inside a
 * flow row. Removing a photo builds a copy of the profile without that URL and passes it to
 * onSave. Only after the callback reports success is the stored file deleted, and only when its
 * path lies under this business's gallery folder.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.MediaStoragePaths
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.ui.components.ProfileImage

class GalleryPhotoRow(
    private val profile: BusinessProfile,
    private val onSave: (BusinessProfile, (Boolean) -> Unit) -> Unit,
    private val mediaUploadRepository: MediaUploadRepository?,
) {
    @Composable
    fun FlowRowScope.Content() {
        fun removeGalleryPhoto(url: String) {
            val next = profile.copy(galleryUrls = profile.galleryUrls.minus(url))
            // Deletion waits for the save result, so a failed save leaves the stored file in
            // place.
            onSave(next) { ok ->
                if (!ok) return@onSave
                // Only delete stored media that lives under this business's own gallery folder.
                val storagePath = MediaStoragePaths.storagePathFromDownloadUrl(url)
                    ?.takeIf {
                        // For owner a1 and business b2, the required prefix is
                        // businesses/a1/b2/gallery/.
                        it.startsWith(
                            "businesses/${profile.ownerAccountId}/${profile.businessId}/gallery/",
                        )
                    }
                // A null path skips deletion, whether the URL did not map to a storage path or it
                // lies outside this gallery; a null repository also skips it.
                if (storagePath != null) {
                    mediaUploadRepository?.deleteUploadedMedia(storagePath)
                }
            }
        }

        profile.galleryUrls.forEach { url ->
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                ProfileImage(imageUrl = url, fallbackText = "Photo", contentDescription = "Business gallery photo", modifier = Modifier.size(72.dp))
                TextButton(onClick = { removeGalleryPhoto(url) }) { Text("Remove") }
            }
        }
    }
}
