/*
 * Wraps dismissCoverPreview in a no-argument callback that captures the repository and cover
 * state, so a dismiss handler can call it directly.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.MutableState
import com.drarara.app.model.MediaAttachment
import com.drarara.app.platform.LocalMediaRepository

internal fun coverPreviewDismissAction(
    localMediaRepository: LocalMediaRepository,
    coverAttachment: MutableState<MediaAttachment?>,
): () -> Unit = {
    dismissCoverPreview(localMediaRepository, coverAttachment)
}
