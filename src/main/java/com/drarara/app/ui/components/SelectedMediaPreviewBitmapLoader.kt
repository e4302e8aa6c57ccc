/*
 * Decodes the chosen media's preview from its URI string, through the content resolver, into a
 * Compose bitmap.
 */
package com.drarara.app.ui.components

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

// Yields null when the preview cannot be opened or decoded.
internal fun loadSelectedMediaPreviewBitmap(
    context: Context,
    previewUrl: String
): ImageBitmap? = runCatching {
    // A null stream or undecodable data fails requireNotNull, which runCatching turns into null.
    context.contentResolver.openInputStream(Uri.parse(previewUrl))
        .use { stream ->
            requireNotNull(
                BitmapFactory.decodeStream(requireNotNull(stream))
            ).asImageBitmap()
        }
}.getOrNull()
