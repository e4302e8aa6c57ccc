package com.drarara.app.ui.components

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddAPhoto
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentSource
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.platform.LocalMediaRepository
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Editor whose preview prefers the locally picked attachment over the remote imageUrl; the Remove
 * button appears only when a local attachment exists.
 */
@Composable
fun ProfileImageEditor(
    imageUrl: String?,
    fallbackText: String,
    attachment: MediaAttachment?,
    onAttachmentChange: (MediaAttachment?) -> Unit,
    onMessage: (String) -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Remembered per context, so recomposition reuses one repository instead of building a new one
    // each time.
    val repository = remember(context) { LocalMediaRepository(context) }
    val scope = rememberCoroutineScope()
    // True while an import is running; it disables both buttons so a second pick or a Remove
    // cannot overlap the pending import.
    var isPicking by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            // Set before the coroutine starts, so the buttons are disabled on the very next
            // recomposition.
            isPicking = true
            scope.launch {
                try {
                    // The import runs on the IO dispatcher, and getOrThrow turns a failed Result
                    // into an exception for the catch below; the current attachment is then left
                    // untouched and the error goes to onMessage.
                    val imported = withContext(Dispatchers.IO) {
                        repository.attachmentFromPickedUri(uri, MediaAttachmentType.Image, MediaAttachmentSource.PhotoPicker)
                    }.getOrThrow()
                    // The previous attachment is deleted only after the new import has succeeded,
                    // so a failed pick keeps the existing photo.
                    attachment?.let { repository.deleteAttachment(it) }
                    onAttachmentChange(imported)
                } catch (error: Exception) {
                    onMessage(error.message ?: "Could not load that photo")
                } finally {
                    // Runs on success and on failure, so the buttons are always re-enabled.
                    isPicking = false
                }
            }
        }
    }
    // For example, a freshly picked but unsaved photo is shown instead of the server URL; with
    // neither set, ProfileImage shows initials.
    val displayedImage = attachment?.localUri ?: imageUrl
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        ProfileImage(
            imageUrl = displayedImage,
            fallbackText = fallbackText,
            contentDescription = "Profile picture preview",
            modifier = Modifier.size(96.dp)
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedButton(
                onClick = {
                    launcher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
                enabled = enabled && !isPicking
            ) {
                Icon(
                    imageVector = Icons.Outlined.AddAPhoto,
                    contentDescription = null
                )
                // The label depends on whichever image is displayed, remote or local.
                Text(if (displayedImage.isNullOrBlank()) "Choose photo" else "Replace photo")
            }
            if (attachment != null) {
                // Asks the repository to delete the local copy, then clears the caller's state,
                // which makes the preview fall back to imageUrl.
                OutlinedButton(
                    onClick = {
                        repository.deleteAttachment(attachment)
                        onAttachmentChange(null)
                    },
                    enabled = enabled && !isPicking
                ) {
                    Text("Remove")
                }
            }
        }
        Text(
            "Square crop preview",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Circular avatar that loads imageUrl over https or from the content resolver and otherwise shows
 * up to two initials.
 */
@Composable
fun ProfileImage(
    imageUrl: String?,
    fallbackText: String,
    contentDescription: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Keyed on imageUrl, so a new URL restarts loading; the remembered state is not keyed, so the
    // previous bitmap stays visible until the new load assigns a value.
    val image = produceState<ImageBitmap?>(initialValue = null, imageUrl) {
        val url = imageUrl?.trim() ?: ""
        value = if (url.isNotBlank()) {
            withContext(Dispatchers.IO) {
                // Any failure becomes null and therefore shows the initials; this includes network
                // errors, a missing file, or loadHttpsBitmap rejecting an undecodable body.
                runCatching {
                    if (url.startsWith("https://")) {
                        loadHttpsBitmap(url)
                    } else {
                        // A null stream or an undecodable image gives null here instead of
                        // throwing.
                        context.contentResolver.openInputStream(Uri.parse(url))?.use { input ->
                            BitmapFactory.decodeStream(input)?.asImageBitmap()
                        }
                    }
                }.getOrNull()
            }
        } else {
            null
        }
    }
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(Color(0xFF9A673A))
            .border(2.dp, Color.White, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        if (image.value != null) {
            Image(
                bitmap = image.value!!,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // For example, " ada  lovelace king " splits into three words, takes 'a' and 'l', and
            // becomes "AL"; an empty name produces no characters, so the fallback below applies.
            val initials = fallbackText
                .trim()
                .split(Regex("\\s+"))
                .mapNotNull { it.firstOrNull() }
                .take(2)
                .joinToString("") { it.uppercase() }
            Text(
                text = initials.ifBlank { "JL" },
                color = Color.White,
                fontWeight = FontWeight.Black
            )
        }
    }
}

/**
 * A 16:9 card that previews an attachment's thumbnail or file; Replace and Remove are delegated
 * entirely to the caller.
 */
@Composable
fun SelectedMediaPreview(
    attachment: MediaAttachment,
    onRemove: () -> Unit,
    onReplace: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The thumbnail wins when present, such as a video frame, and otherwise the attachment's own
    // file is decoded.
    val imageUri = attachment.thumbnailUri ?: attachment.localUri
    // Only content-resolver URIs are read here, with no https path; a null URI simply leaves the
    // value null.
    val image = produceState<ImageBitmap?>(initialValue = null, imageUri) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                imageUri?.let { uri ->
                    context.contentResolver.openInputStream(Uri.parse(uri))?.use { input ->
                        BitmapFactory.decodeStream(input)?.asImageBitmap()
                    }
                }
            }.getOrNull()
        }
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
                contentAlignment = Alignment.Center
            ) {
                if (image.value != null) {
                    Image(
                        bitmap = image.value!!,
                        contentDescription = if (attachment.type == MediaAttachmentType.Video) "Selected video preview" else "Selected photo preview",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // This placeholder is shown whenever nothing decoded, for photos as well as
                    // videos.
                    VideoThumbnailSurface(modifier = Modifier.fillMaxSize())
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onReplace, enabled = enabled) {
                    Text("Replace")
                }
                OutlinedButton(onClick = onRemove, enabled = enabled) {
                    Text("Remove")
                }
            }
        }
    }
}

/**
 * Blocking network load that throws on connection errors and, through requireNotNull, on a body
 * BitmapFactory cannot decode; callers run it on the IO dispatcher and wrap it in runCatching.
 */
internal fun loadHttpsBitmap(url: String): ImageBitmap {
    val connection = URL(url).openConnection() as HttpURLConnection
    // Timeouts are in milliseconds: 8 seconds to connect and 12 seconds between reads.
    connection.connectTimeout = 8000
    connection.readTimeout = 12000
    connection.instanceFollowRedirects = true
    return try {
        connection.inputStream.use { input ->
            requireNotNull(BitmapFactory.decodeStream(input)).asImageBitmap()
        }
    } finally {
        // Placed in finally so the connection is released even when decoding throws.
        connection.disconnect()
    }
}
