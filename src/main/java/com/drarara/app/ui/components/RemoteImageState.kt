/*
 * Load outcome for RemoteDisplayImage: still loading, a decoded bitmap, or a failure shown as
 * fallback.
 */
package com.drarara.app.ui.components

import androidx.compose.ui.graphics.ImageBitmap

internal sealed interface RemoteImageState {
    data object Loading : RemoteImageState
    data class Success(val bitmap: ImageBitmap) : RemoteImageState
    data object Error : RemoteImageState
}
