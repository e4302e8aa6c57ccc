/*
 * Returns a no-argument callback with the same body as coverPreviewDismissAction, forwarding the
 * captured repository and cover state to dismissCoverPreview.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.MutableState
import com.drarara.app.model.MediaAttachment
import com.drarara.app.platform.LocalMediaRepository

internal fun dismissCoverPreviewAction(
    localMediaRepository: LocalMediaRepository,
    coverAttachment: MutableState<MediaAttachment?>,
): () -> Unit = {
    dismissCoverPreview(localMediaRepository, coverAttachment)
}
