/*
 * Draws the top row of a moment composer inside a lazy list (Cancel, a title and a Publish button)
 * and runs the whole publish flow when Publish is clicked. The class reads and writes Compose
 * state handles that the caller owns, so every write here shows up in the caller's UI. A click
 * builds a moment from the user's profile and the entered fields, then takes one of three
 * branches: publish at once when there is no media, stop when media exists but no upload
 * repository was given, or upload the media through staged callbacks and publish the remote
 * moment. isPublishing is raised at the start, and each outcome branch clears it, so the spinner
 * and the cancel guard both follow it.
 */
package com.drarara.app.ui.moment

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.model.MediaProcessingStage
import com.drarara.app.model.MediaUploadActionResult
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.PostLocation
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.model.toRemoteMoment
import com.drarara.app.platform.AppTelemetry
import com.drarara.app.platform.LocalMediaRepository

/**
 * The plain values (canPublish, trimmedText, the selected category and visibility, the profile)
 * are fixed when the item is built, so a new item is needed to see changes to them; the
 * MutableState fields are live and shared with the caller.
 */
internal class LocalMomentComposerItem(
    private val mediaRepository: LocalMediaRepository,
    private val onBack: () -> Unit,
    private val contentType: UserContentType,
    private val attemptedPublish: MutableState<Boolean>,
    private val canPublish: Boolean,
    private val locationDisplayMode: MutableState<String>,
    private val place: MutableState<String>,
    private val neighborhood: MutableState<String>,
    private val city: MutableState<String>,
    private val userProfile: UserProfile,
    private val trimmedText: String,
    private val selectedCategory: LocalMomentCategory,
    private val selectedVisibility: MomentVisibility,
    private val mediaMessage: MutableState<String>,
    private val onPublish: (moment: LocalMoment, onComplete: (ContentActionResult) -> Unit) -> Unit,
    private val mediaUploadRepository: MediaUploadRepository?,
    private val isRecording: MutableState<Boolean>,
    private val isMediaBusy: MutableState<Boolean>,
    private val mediaAttachment: MutableState<MediaAttachment?>,
    private val isPublishing: MutableState<Boolean>,
    private val attachedLocation: MutableState<PostLocation?>,
    private val mediaProcessingStage: MutableState<MediaProcessingStage?>,
) {
    /** Cancel, the button's or the system Back's. */
    fun cancel() {
        if (!isRecording.value && !isMediaBusy.value && !isPublishing.value) {
            // Cancel does nothing while recording, while media is busy or while publishing. Otherwise
            // the local attachment is deleted before leaving the screen.
            mediaRepository.deleteAttachment(mediaAttachment.value)
            onBack()
        }
    }

    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The on-screen button goes through the same guarded cancel as system Back, so it also
            // does nothing while recording, busy with media or publishing.
            TextButton(
                onClick = ::cancel,
            ) {
                Text("Cancel")
            }
            // weight(1f) gives the title the width left between the two buttons, and a long
            // content type name is cut with an ellipsis on one line.
            Text(
                text = "Create ${contentType.displayName}",
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // attemptedPublish is set on every click, before canPublish is checked.
            Button(
                onClick = {
                    attemptedPublish.value = true
                    if (canPublish) {
                        // This is raised before any work, so cancel is blocked and the button
                        // shows the spinner for the whole flow.
                        isPublishing.value = true
                        // "Place" and "Neighborhood" give null when blank, "City only" falls back
                        // to the profile's current city, and any other mode gives null; for
                        // example "City only" with city "  " publishes userProfile.currentCity.
                        val publishedLocationName = when (locationDisplayMode.value) {
                            "Place" -> place.value.trim().takeIf { it.isNotBlank() }
                            "Neighborhood" -> neighborhood.value.trim().takeIf { it.isNotBlank() }
                            "City only" -> city.value.trim().ifBlank { userProfile.currentCity }
                            else -> null
                        }
                        // The id comes from the wall clock, so a click at 1234 ms gives
                        // "local-moment-1234"; the same id is later used as momentId for the media
                        // upload.
                        val publishedMoment = userProfile.buildMoment(
                            text = trimmedText,
                            category = selectedCategory,
                            visibility = selectedVisibility,
                            contentType = contentType,
                            mediaAttachment = mediaAttachment.value,
                            city = city.value,
                            locationDisplayMode = locationDisplayMode.value,
                            neighborhood = neighborhood.value,
                            coordinates = attachedLocation.value,
                            id = "local-moment-${System.currentTimeMillis()}",
                            customLocationName = publishedLocationName,
                        )
                        // The attachment is read once here, so every later callback works on the
                        // attachment as it was at click time, even if the state changes during the
                        // upload.
                        val attachment = mediaAttachment.value
                        if (attachment == null) {
                            mediaMessage.value = "Publishing..."
                            // The message is only replaced on error; on success "Publishing..."
                            // stays in mediaMessage and only the flag is cleared.
                            onPublish(publishedMoment) { result ->
                                if (result is ContentActionResult.Error) {
                                    mediaMessage.value = result.message
                                }
                                isPublishing.value = false
                            }
                        } else if (mediaUploadRepository == null) {
                            // A moment with media is not published at all in this case, and the
                            // local attachment is kept.
                            mediaMessage.value = "Media uploads require Firebase Storage. Please try again after sign-in."
                            isPublishing.value = false
                        } else {
                            // This first message is shown until the repository reports its first
                            // stage.
                            mediaMessage.value = when (attachment.type) {
                                MediaAttachmentType.Image -> "Preparing and compressing image..."
                                MediaAttachmentType.Video -> "Preparing video..."
                                MediaAttachmentType.Audio -> "Preparing voice update..."
                            }
                            // The upload is keyed by the user's id and the moment id; onStage,
                            // onProgress and onResult report back by writing the shared state.
                            mediaUploadRepository.uploadLocalMomentMedia(
                                ownerUid = userProfile.userId,
                                momentId = publishedMoment.id,
                                attachment = attachment,
                                onStage = { stage ->
                                    mediaProcessingStage.value = stage
                                    mediaMessage.value = when (stage) {
                                        MediaProcessingStage.Preparing -> when (attachment.type) {
                                            MediaAttachmentType.Image -> "Preparing and compressing image..."
                                            MediaAttachmentType.Video -> "Preparing video..."
                                            MediaAttachmentType.Audio -> "Preparing voice update..."
                                        }
                                        MediaProcessingStage.Compressing -> "Compressing video..."
                                        // The stage is stored before the message because
                                        // onProgress reads it: with stage Compressing, progress 40
                                        // shows "Compressing video... 40%", and any other stage
                                        // shows "Uploading... 40%".
                                        MediaProcessingStage.Uploading -> "Uploading... 0%"
                                    }
                                },
                                onProgress = { progress ->
                                    mediaMessage.value = if (mediaProcessingStage.value == MediaProcessingStage.Compressing) {
                                        "Compressing video... $progress%"
                                    } else {
                                        "Uploading... $progress%"
                                    }
                                },
                                onResult = { uploadResult ->
                                    when (uploadResult) {
                                        is MediaUploadActionResult.Success -> {
                                            // The telemetry label is the lowercased enum name, so
                                            // Video is reported as "video".
                                            AppTelemetry.mediaUploadCompleted(attachment.type.name.lowercase())
                                            // This text is replaced within the same callback by
                                            // "Publishing..." a few lines below.
                                            mediaMessage.value = when (attachment.type) {
                                                MediaAttachmentType.Image -> "Photo uploaded."
                                                MediaAttachmentType.Video -> "Video uploaded."
                                                MediaAttachmentType.Audio -> "Voice update uploaded."
                                            }
                                            // The uploaded media is merged into the locally built
                                            // moment, and that merged moment is the one published.
                                            val remoteMoment = uploadResult.upload.toRemoteMoment(publishedMoment)
                                            mediaMessage.value = "Publishing..."
                                            onPublish(remoteMoment) { result ->
                                                when (result) {
                                                    is ContentActionResult.Success -> {
                                                        // The local file is deleted and the state cleared
                                                        // only after a successful publish, so a later cancel
                                                        // has no attachment left to delete.
                                                        mediaRepository.deleteAttachment(attachment)
                                                        mediaAttachment.value = null
                                                        isPublishing.value = false
                                                    }
                                                    is ContentActionResult.Error -> {
                                                        // Remove the already uploaded media when publishing fails
                                                        mediaUploadRepository.deleteUploadedMedia(uploadResult.upload.storagePath) { _ ->
                                                            mediaMessage.value = result.message
                                                            // The error text and the flag are set only once the
                                                            // deletion callback runs, whatever its result, since
                                                            // that result is ignored.
                                                            isPublishing.value = false
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        is MediaUploadActionResult.Error -> {
                                            // When the upload fails nothing is published, and the
                                            // local attachment stays in place so the user can try
                                            // again.
                                            mediaMessage.value = uploadResult.message
                                            isPublishing.value = false
                                        }
                                    }
                                },
                            )
                        }
                    }
                },
                enabled = canPublish,
                shape = RoundedCornerShape(13.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            ) {
                // The transition is created on every composition, spinner or not, so the
                // composable calls stay the same; rot goes linearly from 0 to 360 degrees every
                // 900 ms and then starts over.
                val inf = rememberInfiniteTransition(label = "fpPublish")
                val rot by inf.animateFloat(
                    initialValue = 0f, targetValue = 360f,
                    animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart),
                    label = "pubR"
                )
                if (isPublishing.value) {
                    Box(contentAlignment = Alignment.Center) {
                        // The indicator is drawn in a transparent color, so what shows is
                        // DashedCircleIcon on top of it, turned by rot.
                        CircularProgressIndicator(
                            modifier = Modifier.size(13.dp),
                            strokeWidth = 2.dp,
                            color = Color.Transparent,
                        )
                        DashedCircleIcon(
                            modifier = Modifier.size(13.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            isActive = true,
                            rotationDegrees = rot,
                        )
                    }
                } else {
                    // Shown whenever isPublishing is false, including after any failure branch
                    // clears it.
                    Text("Publish", fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
