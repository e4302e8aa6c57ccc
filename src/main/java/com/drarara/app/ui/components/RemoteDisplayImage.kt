/*
 * Shows a remote image in a Box, drawing the caller's fallback until a bitmap arrives or when
 * loading fails. A produceState coroutine checks the URL, downloads and decodes it on the IO
 * dispatcher via loadRemoteBitmap, and publishes a RemoteImageState that the Box reads to pick
 * Image or fallback.
 */
package com.drarara.app.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun RemoteDisplayImage(
    displayUrl: String?,
    postId: String,
    mediaType: String,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    scale: ContentScale = ContentScale.Crop,
    fallback: @Composable BoxScope.() -> Unit
) {
    // A change to displayUrl or postId cancels the running load and starts a new one, and the
    // previous state stays shown until the new producer assigns a value.
    val imageState = produceState<RemoteImageState>(
        initialValue = RemoteImageState.Loading,
        displayUrl,
        postId
    ) {
        val safeUrl = displayUrl?.trim().orEmpty()
        if (!safeUrl.startsWith("https://", ignoreCase = true)) {
            logRemoteImage(postId, mediaType, safeUrl, "FALLBACK")
            value = RemoteImageState.Error
            return@produceState
        }
        value = withContext(Dispatchers.IO) {
            // runCatching turns any connection, timeout or decoding exception into Error, so a
            // failure does not crash the composition.
            runCatching { loadRemoteBitmap(safeUrl) }
                .fold(
                    onSuccess = { bitmap ->
                        logRemoteImage(postId, mediaType, safeUrl, "SUCCESS")
                        RemoteImageState.Success(bitmap)
                    },
                    onFailure = {
                        logRemoteImage(postId, mediaType, safeUrl, "ERROR", it)
                        RemoteImageState.Error
                    }
                )
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Loading and Error both render the fallback, and only Success draws the bitmap, filling
        // the Box.
        when (val state = imageState.value) {
            is RemoteImageState.Success -> Image(
                bitmap = state.bitmap,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = scale
            )
            else -> fallback()
        }
    }
}

/**
 * This is a blocking network call and must run off the main thread. It throws if connecting or
 * reading fails, or if BitmapFactory returns null for data it cannot decode.
 */
private fun loadRemoteBitmap(url: String): ImageBitmap {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 8_000
    connection.readTimeout = 12_000
    connection.instanceFollowRedirects = true
    return try {
        connection.inputStream.use { input ->
            BitmapFactory.decodeStream(input)?.asImageBitmap()
                ?: error("Remote image could not be decoded.")
        }
    } finally {
        // Runs whether decoding succeeded or threw, releasing the connection.
        connection.disconnect()
    }
}

// Diagnostics hook for remote image loads; currently does nothing.
private fun logRemoteImage(
    postId: String,
    mediaType: String,
    displayUrl: String,
    result: String,
    error: Throwable? = null
) {
}
