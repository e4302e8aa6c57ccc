/*
 * Chooses the save button's text from shared Compose state. It shows upload progress while saving
 * with an avatar attachment, and the fixed save label otherwise.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.drarara.app.model.MediaAttachment

class SaveProfileButtonLabel(
    private val saving: MutableState<Boolean>,
    private val avatarAttachment: MutableState<MediaAttachment?>,
    private val uploadProgress: MutableIntState,
) {
    @Composable
    fun RowScope.Content() {
        Text(
            when {
                // Both conditions must hold: saving without an avatar still shows "Save profile",
                // and saving with an attachment at progress 40 shows "Uploading 40%".
                saving.value && avatarAttachment.value != null -> "Uploading ${uploadProgress.intValue}%"
                else -> "Save profile"
            },
            fontWeight = FontWeight.SemiBold,
            fontFamily = businessBodyFont,
        )
    }
}
