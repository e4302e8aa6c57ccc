/*
 * Sets the preview button's text from the flag given at construction: "Pause" while audio is
 * playing, otherwise "Preview".
 */
package com.drarara.app.ui.moment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MediaPreviewButtonLabel(
    private val isPlayingAudio: Boolean
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (isPlayingAudio) "Pause" else "Preview")
    }
}
