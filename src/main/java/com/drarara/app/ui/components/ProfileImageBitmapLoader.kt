/*
 * Loads a profile image from a URI string: https values go to loadHttpsBitmap, while file and
 * content values are streamed from the content resolver and decoded.
 */
package com.drarara.app.ui.components

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import java.util.Locale

// Yields null for unsupported schemes or when loading fails.
internal fun loadProfileImageBitmap(
    valueToLoad: String,
    context: Context
): ImageBitmap? = runCatching {
    val uri = Uri.parse(valueToLoad)
    // Lowercasing makes HTTPS match as well; a URI with no scheme also yields null.
    when (uri.scheme?.lowercase(Locale.ROOT)) {
        "https" -> loadHttpsBitmap(valueToLoad)
        "file", "content" -> context.contentResolver.openInputStream(uri)
            .use { inputStream ->
                requireNotNull(
                    BitmapFactory.decodeStream(requireNotNull(inputStream))
                ).asImageBitmap()
            }

        else -> null
    }
}.getOrNull()
