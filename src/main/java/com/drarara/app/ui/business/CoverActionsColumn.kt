/*
 * Renders a column of cover photo actions for a business profile. The first button launches the
 * photo picker limited to images, and the picked URI goes to whatever result callback the caller
 * registered on coverPicker. The second button appears only when the profile already has a banner
 * URL, and it hands removal to removeCover with the profile, save callback, upload repository and
 * both state holders. The column keeps no state of its own, since the caller owns the launcher and
 * the MutableStates.
 */
package com.drarara.app.ui.business

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.MediaUploadRepository

internal class CoverActionsColumn(
    private val coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val businessProfile: BusinessProfile,
    private val showCoverActionsState: MutableState<Boolean>,
    private val onBusinessProfileChange: (
        BusinessProfile,
        (Boolean) -> Unit,
    ) -> Unit,
    private val mediaUploadRepository: MediaUploadRepository?,
    private val coverUploadingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TextButton(
                onClick = {
                    coverPicker.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                content = CoverMenuLabels.changeCoverPhotoLabel,
            )
            // isNotBlank treats an empty or whitespace-only URL as no cover, so the remove button
            // is hidden in that case. The check reads the profile passed at construction.
            if (businessProfile.bannerImageUrl.isNotBlank()) {
                // The MutableState holders themselves are passed, not their current values, so
                // removeCover can write to them. mediaUploadRepository may be null here.
                TextButton(
                    onClick = {
                        removeCover(
                            businessProfile,
                            onBusinessProfileChange,
                            showCoverActionsState,
                            coverUploadingState,
                            mediaUploadRepository,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = CoverMenuLabels.removeCoverPhotoLabel,
                )
            }
        }
    }
}
