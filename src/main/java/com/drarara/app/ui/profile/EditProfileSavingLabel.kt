/*
 * Chooses the save button's label from shared state, showing upload progress only while saving
 * with an avatar attached.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.drarara.app.model.MediaAttachment

@Composable
internal fun RowScope.EditProfileSavingLabel(
    saving: MutableState<Boolean>,
    avatarAttachment: MutableState<MediaAttachment?>,
    uploadProgress: MutableState<Int>
) {
    // For example, saving true, an attachment set and progress 42 give "Uploading 42%", while
    // saving with no avatar still reads "Save Profile".
    Text(
        text = if (saving.value && avatarAttachment.value != null)
            "Uploading ${uploadProgress.value}%"
        else
            "Save Profile",
        fontWeight = FontWeight.Bold
    )
}
