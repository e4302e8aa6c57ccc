/*
 * Renders the form for writing a local moment: the author header, a row of media actions, a
 * 280-character text field, a preview of the attached or recording media, a status line, and
 * place, city and neighborhood fields. The caller owns all state as MutableState holders and
 * activity-result launchers, and this function and the helpers below read and write those shared
 * holders directly. Action callbacks are built inside remember and get the same holders, so every
 * tap works on current values. mediaMessage is the shared status channel that every voice helper
 * here writes into. The voice helpers move one recorder, one file and one player between states:
 * stopRecording turns a recording into an attachment or discards it, playVoicePreview toggles
 * playback, and removeVoiceAttachment stops playback before deleting.
 */
package com.drarara.app.ui.moment

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.LocalMomentDraftValidation
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.model.PostLocation
import com.drarara.app.model.UserProfile
import com.drarara.app.platform.AppPermission
import com.drarara.app.platform.LocalMediaRepository
import com.drarara.app.ui.home.avatarText
import java.io.File

/**
 * Every parameter is hoisted state or a launcher from the caller, so values survive recomposition
 * and stay shared with the helper functions that the callbacks call.
 */
@Composable
internal fun LocalMomentComposerContent(
    userProfile: UserProfile,
    text: MutableState<String>,
    place: MutableState<String>,
    city: MutableState<String>,
    neighborhood: MutableState<String>,
    initialMediaType: LocalMomentMediaType,
    draftValidation: LocalMomentDraftValidation,
    attemptedPublish: MutableState<Boolean>,
    mediaAttachment: MutableState<MediaAttachment?>,
    mediaMessage: MutableState<String>,
    isRecording: MutableState<Boolean>,
    recordingStartMillis: MutableLongState,
    recordingElapsedMillis: MutableLongState,
    recorder: MutableState<MediaRecorder?>,
    recorderFile: MutableState<File?>,
    player: MutableState<MediaPlayer?>,
    isPlayingAudio: MutableState<Boolean>,
    attachedLocation: MutableState<PostLocation?>,
    pendingCameraPhotoUri: MutableState<Uri?>,
    pendingCameraVideoUri: MutableState<Uri?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permissionToExplain: MutableState<AppPermission?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
    photoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    videoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    captureVideoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    context: Context,
    mediaRepository: LocalMediaRepository,
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AvatarCircle(avatarText(userProfile))
                // weight(1f) lets the name column take whatever width the avatar leaves.
                Column(modifier = Modifier.weight(1f)) {
                    Text(userProfile.fullName, fontWeight = FontWeight.Bold)
                    Text(userProfile.username, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }

            // Keyed on the launcher, so the callback is rebuilt only when a new launcher instance
            // arrives.
            val openPhotoPicker = remember(photoPickerLauncher) {
                photoPickerAction(photoPickerLauncher)
            }
            // The MutableState holders are not keys because they are read through .value when the
            // action runs, and a captured holder still sees later writes; only a new context,
            // repository or launcher rebuilds the action.
            val openCameraPhoto = remember(
                context,
                mediaRepository,
                takePhotoLauncher,
            ) {
                takePhotoAction(
                    mediaRepository = mediaRepository,
                    takePhotoLauncher = takePhotoLauncher,
                    pendingCameraPhotoUri = pendingCameraPhotoUri,
                    context = context,
                    permissionToExplain = permissionToExplain,
                    pendingPermissionAction = pendingPermissionAction,
                    permanentlyDeniedPermission = permanentlyDeniedPermission,
                )
            }
            val openVideoPicker = remember(videoPickerLauncher) {
                pickVideoAction(videoPickerLauncher)
            }
            val openCameraVideo = remember(
                context,
                mediaRepository,
                captureVideoLauncher,
            ) {
                captureVideoAction(
                    mediaRepository = mediaRepository,
                    captureVideoLauncher = captureVideoLauncher,
                    pendingCameraVideoUri = pendingCameraVideoUri,
                    context = context,
                    permissionToExplain = permissionToExplain,
                    pendingPermissionAction = pendingPermissionAction,
                    permanentlyDeniedPermission = permanentlyDeniedPermission,
                )
            }
            // The recorder, file, elapsed-time and playing holders are passed in together so the
            // voice action and stopRecording act on the same recording session.
            val recordVoice = remember(context, mediaRepository, mediaMessage) {
                recordVoiceAction(
                    mediaRepository = mediaRepository,
                    context = context,
                    player = player,
                    isPlayingAudio = isPlayingAudio,
                    recorder = recorder,
                    recorderFile = recorderFile,
                    recordingStartMillis = recordingStartMillis,
                    recordingElapsedMillis = recordingElapsedMillis,
                    isRecording = isRecording,
                    mediaMessage = mediaMessage,
                    permissionToExplain = permissionToExplain,
                    pendingPermissionAction = pendingPermissionAction,
                    permanentlyDeniedPermission = permanentlyDeniedPermission,
                )
            }
            // The location action gets the city and neighborhood holders along with
            // attachedLocation, so it works on the same values the fields below edit.
            val requestLocation = remember(
                context,
                mediaMessage,
                neighborhood,
                city,
            ) {
                requestLocationAction(
                    context = context,
                    neighborhood = neighborhood,
                    city = city,
                    attachedLocation = attachedLocation,
                    mediaMessage = mediaMessage,
                    permissionToExplain = permissionToExplain,
                    pendingPermissionAction = pendingPermissionAction,
                    permanentlyDeniedPermission = permanentlyDeniedPermission,
                )
            }
            // The arguments are positional, so their order (gallery, take photo, video picker,
            // record video, voice, location) must match MediaActionRow's parameter order.
            MediaActionRow(
                openPhotoPicker,
                openCameraPhoto,
                openVideoPicker,
                openCameraVideo,
                recordVoice,
                requestLocation,
            )

            // Hint shown while the composer was opened for a media type that has no attachment yet.
            if (
                initialMediaType != LocalMomentMediaType.None &&
                mediaAttachment.value == null
            ) {
                // The outer check excludes None, but this when is used as a value and still needs
                // a branch for it.
                Text(
                    when (initialMediaType) {
                        LocalMomentMediaType.Image -> "Choose Gallery or Take Photo to attach media."
                        LocalMomentMediaType.Video -> "Choose Video or Record Video to attach a short video."
                        LocalMomentMediaType.Audio -> "Tap Voice to record a short local voice update."
                        LocalMomentMediaType.None -> ""
                    },
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // take(280) also truncates pasted text: pasting 300 characters keeps the first 280 and
            // the counter reads 280/280.
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it.take(280) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("What is happening around you?") },
                supportingText = {
                    val textError = draftValidation.textError
                    Text(if (attemptedPublish.value && textError != null) textError else "${text.value.length}/280")
                },
                isError = attemptedPublish.value && draftValidation.textError != null,
                shape = RoundedCornerShape(18.dp),
                minLines = if (mediaAttachment.value == null) 5 else 3,
            )

            // The four trailing lambdas are positional: save recording, cancel recording, toggle
            // playback, remove attachment.
            MediaPreview(
                mediaAttachment.value,
                isRecording.value,
                recordingElapsedMillis.longValue,
                isPlayingAudio.value,
                {
                    // save = true imports the recorded file as the attachment.
                    stopRecording(
                        mediaRepository = mediaRepository,
                        recorder = recorder,
                        recorderFile = recorderFile,
                        isRecording = isRecording,
                        recordingElapsedMillis = recordingElapsedMillis,
                        mediaAttachment = mediaAttachment,
                        mediaMessage = mediaMessage,
                        save = true,
                    )
                },
                {
                    // save = false deletes the recorded file and leaves mediaAttachment unchanged.
                    stopRecording(
                        mediaRepository = mediaRepository,
                        recorder = recorder,
                        recorderFile = recorderFile,
                        isRecording = isRecording,
                        recordingElapsedMillis = recordingElapsedMillis,
                        mediaAttachment = mediaAttachment,
                        mediaMessage = mediaMessage,
                        save = false,
                    )
                },
                {
                    playVoicePreview(
                        attachmentState = mediaAttachment,
                        playingState = isPlayingAudio,
                        playerState = player,
                        context = context,
                        messageState = mediaMessage,
                    )
                },
                {
                    removeVoiceAttachment(
                        repository = mediaRepository,
                        playerState = player,
                        playingState = isPlayingAudio,
                        attachmentState = mediaAttachment,
                        messageState = mediaMessage,
                    )
                },
            )

            // Helpers report success and failure text through mediaMessage, and a blank value
            // hides the line.
            if (mediaMessage.value.isNotBlank()) {
                Text(mediaMessage.value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }

            OutlinedTextField(
                value = place.value,
                onValueChange = { place.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Place") }, placeholder = { Text("Cafe, park or street") },
                shape = RoundedCornerShape(16.dp),
                singleLine = true,
            )

            // Equal weights split the row width evenly between city and neighborhood.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = city.value,
                    onValueChange = { city.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("City") },
                    shape = RoundedCornerShape(16.dp),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = neighborhood.value,
                    onValueChange = { neighborhood.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Neighborhood") },
                    shape = RoundedCornerShape(16.dp),
                    singleLine = true,
                )
            }

    }
}

/**
 * Finishes the active recording session. The recorder is always stopped, released and cleared
 * first, and then the file is either imported as an audio attachment or deleted. Either way,
 * recorderFile and the elapsed counter end up reset, so the next recording starts from zero.
 */
internal fun stopRecording(
    mediaRepository: LocalMediaRepository,
    recorder: MutableState<MediaRecorder?>,
    recorderFile: MutableState<File?>,
    isRecording: MutableState<Boolean>,
    recordingElapsedMillis: MutableLongState,
    mediaAttachment: MutableState<MediaAttachment?>,
    mediaMessage: MutableState<String>,
    save: Boolean,
) {
    val activeRecorder = recorder.value
    val file = recorderFile.value
    // MediaRecorder.stop() throws a RuntimeException when no valid data was captured, so the
    // failure is swallowed to make sure release() and the state resets below still run.
    runCatching {
        activeRecorder?.stop()
    }
    activeRecorder?.release()
    // The recorder and recording flag are cleared before the save decision, so the UI leaves
    // recording mode on every path.
    recorder.value = null
    isRecording.value = false

    // Cancel and a missing file share this path: any file is deleted and the attachment is left
    // untouched.
    if (!save || file == null) {
        file?.delete()
        recorderFile.value = null
        recordingElapsedMillis.longValue = 0L
        mediaMessage.value = "Voice recording canceled."
        return
    }

    mediaRepository.importAudio(
        sourceUri = Uri.fromFile(file),
        targetFile = file,
        elapsedMillis = recordingElapsedMillis.longValue,
    ).onSuccess { attachment ->
        mediaAttachment.value = attachment
        mediaMessage.value = "Voice note recorded."
    }.onFailure { throwable ->
        mediaMessage.value = throwable.message ?: "Could not save recording."
    }
    // These resets run after both success and failure of the import.
    recorderFile.value = null
    recordingElapsedMillis.longValue = 0L
}

/**
 * Toggles playback of an audio attachment. A tap while playing stops the player, and a tap while
 * idle builds a new MediaPlayer for the attachment's localUri and stores it in playerState.
 */
private fun playVoicePreview(
    attachmentState: MutableState<MediaAttachment?>,
    playingState: MutableState<Boolean>,
    playerState: MutableState<MediaPlayer?>,
    context: Context,
    messageState: MutableState<String>,
) {
    // Nothing happens without an attachment or when it is not audio, so image and video previews
    // ignore this callback.
    val attachment = attachmentState.value ?: return
    if (attachment.type != MediaAttachmentType.Audio) return

    if (playingState.value) {
        stopPlayer(playerState, playingState)
        return
    }

    // Clears any leftover player before a new one is created, so only one player is held in
    // playerState.
    stopPlayer(playerState, playingState)
    // Holds the instance outside the apply block so the failure branch can release a player whose
    // setup threw partway.
    var createdPlayer: MediaPlayer? = null
    runCatching {
        val mediaPlayer = MediaPlayer().apply {
            createdPlayer = this
            setDataSource(context, Uri.parse(attachment.localUri))
            // The identity check keeps a player that finishes late from clearing the state of a
            // newer player that has already replaced it.
            setOnCompletionListener { finishedPlayer ->
                finishedPlayer.release()
                if (playerState.value === finishedPlayer) {
                    playerState.value = null
                    playingState.value = false
                }
            }
            // prepare() is synchronous and blocks until the local file is ready, and start()
            // follows at once.
            prepare()
            start()
        }
        // State is published only after start() succeeds, so a failed setup never leaves
        // playingState true.
        playerState.value = mediaPlayer
        playingState.value = true
    }.onFailure {
        createdPlayer?.release()
        messageState.value = "Voice preview could not be played."
    }
}

/**
 * Removes the current attachment. Playback stops first so no player is still reading the media
 * while the repository deletes it. deleteAttachment receives the current value as-is, which may be
 * null, and then the state is cleared and a status message is set.
 */
private fun removeVoiceAttachment(
    repository: LocalMediaRepository,
    playerState: MutableState<MediaPlayer?>,
    playingState: MutableState<Boolean>,
    attachmentState: MutableState<MediaAttachment?>,
    messageState: MutableState<String>,
) {
    stopPlayer(playerState, playingState)
    repository.deleteAttachment(attachmentState.value)
    attachmentState.value = null
    messageState.value = "Media removed."
}
