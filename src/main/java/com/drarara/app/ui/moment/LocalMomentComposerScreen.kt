/*
 * Runs the full compose-and-publish screen for a moment. All draft state lives in
 * LocalMomentComposerScreen as Compose state objects, which it hands to helper composables and to
 * the action factories below. Those factories turn a launcher or a permission request into a plain
 * () -> Unit. Gallery, camera and permission results come back through activity result launchers.
 * Actions that need a permission go through withPermission, which runs them, parks them behind the
 * explanation dialog, or leaves them to the settings dialog. buildMoment turns the profile and
 * draft values into a LocalMoment.
 */
package com.drarara.app.ui.moment

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.ContentActionResult
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.LocationVisibility
import com.drarara.app.model.MediaAttachment
import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.model.MediaProcessingStage
import com.drarara.app.model.MediaUploadRepository
import com.drarara.app.model.MessageSafetyValidator
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.PostLocation
import com.drarara.app.model.UserContentType
import com.drarara.app.model.UserProfile
import com.drarara.app.model.toDurationLabel
import com.drarara.app.model.toLocalMomentMediaType
import com.drarara.app.model.validateLocalMomentDraft
import com.drarara.app.platform.AppPermission
import com.drarara.app.platform.ApproximateLocationHelper
import com.drarara.app.platform.LocalMediaRepository
import com.drarara.app.platform.PermissionCoordinator
import com.drarara.app.platform.PermissionState
import com.drarara.app.ui.components.loadSelectedMediaPreviewBitmap
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The composer for a post, a local flash or a flash story: text, category, visibility, media
 * (photo, video, voice), an approximate location and the label it shows, then publish.
 */
@Composable
fun LocalMomentComposerScreen(
    user: UserProfile,
    type: UserContentType,
    initialCategory: LocalMomentCategory,
    initialMediaType: LocalMomentMediaType,
    mediaUploadRepository: MediaUploadRepository?,
    onBack: () -> Unit,
    onPublish: (moment: LocalMoment, onComplete: (ContentActionResult) -> Unit) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on the context, so a new context builds a new repository. It is built from the
    // application context, so it does not hold the screen's Activity.
    val mediaRepository = remember(context) { LocalMediaRepository(context.applicationContext) }
    val scope = rememberCoroutineScope()
    // The typed fields, the chosen category and visibility, and the location display mode use
    // rememberSaveable, so they survive configuration changes. The attachment, recording and
    // publishing state use plain remember and start over when the screen is recreated.
    val text = rememberSaveable { mutableStateOf("") }
    val place = rememberSaveable { mutableStateOf("") }
    // City and neighbourhood start from the profile, then are edited only here.
    val city = rememberSaveable { mutableStateOf(user.currentCity) }
    val neighborhood = rememberSaveable { mutableStateOf(user.neighborhood) }
    // Category and visibility are kept by enum name because strings are saveable. They are turned
    // back into enums with valueOf further down.
    val selectedCategoryName = rememberSaveable { mutableStateOf(initialCategory.name) }
    val selectedVisibilityName = rememberSaveable { mutableStateOf(MomentVisibility.Public.name) }
    // Starts at "Neighborhood". buildMoment drops the neighbourhood only when its
    // locationDisplayMode is exactly "City only", so the exact spelling of these values matters.
    val locationDisplayMode = rememberSaveable { mutableStateOf("Neighborhood") }
    val attemptedPublish = remember { mutableStateOf(false) }
    val mediaAttachment = remember { mutableStateOf<MediaAttachment?>(null) }
    val mediaMessage = remember { mutableStateOf("") }
    val isRecording = remember { mutableStateOf(false) }
    val recordingStartMillis = remember { mutableLongStateOf(0L) }
    val recordingElapsedMillis = remember { mutableLongStateOf(0L) }
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val recorderFile = remember { mutableStateOf<java.io.File?>(null) }
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    val isPlayingAudio = remember { mutableStateOf(false) }
    val attachedLocation = remember { mutableStateOf<PostLocation?>(null) }
    // The Uri a camera launch is writing to. TakePicture and CaptureVideo return only a Boolean,
    // so their callbacks read the target from here.
    val pendingCameraPhotoUri = remember { mutableStateOf<Uri?>(null) }
    val pendingCameraVideoUri = remember { mutableStateOf<Uri?>(null) }
    // Holds an action waiting for a permission decision. permissionToExplain is the permission the
    // explanation dialog shows, and requestedPermission is the one the system request was sent
    // for.
    val pendingPermissionAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val permissionToExplain = remember { mutableStateOf<AppPermission?>(null) }
    val permanentlyDeniedPermission = remember { mutableStateOf<AppPermission?>(null) }
    val isMediaBusy = remember { mutableStateOf(false) }
    val isPublishing = remember { mutableStateOf(false) }
    val mediaProcessingStage = remember { mutableStateOf<MediaProcessingStage?>(null) }
    val requestedPermission = remember { mutableStateOf<AppPermission?>(null) }

    // A null Uri means the picker was closed without a choice, so nothing changes. isMediaBusy is
    // set before the coroutine starts, so the draft counts as busy from the moment the result
    // arrives.
    val photoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            isMediaBusy.value = true
            scope.launch { handlePickedPhoto(mediaRepository, uri, mediaAttachment, mediaMessage, isMediaBusy) }
        }
    }
    val videoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            isMediaBusy.value = true
            scope.launch { handlePickedVideo(mediaRepository, uri, mediaAttachment, mediaMessage, isMediaBusy) }
        }
    }
    // The pending Uri is read and cleared first, so a later result cannot reuse it. On cancel or
    // failure, the camera's target goes to deleteUriIfTemp.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = pendingCameraPhotoUri.value
        pendingCameraPhotoUri.value = null
        if (saved && uri != null) {
            isMediaBusy.value = true
            scope.launch { handleCameraPhoto(mediaRepository, uri, mediaAttachment, mediaMessage, isMediaBusy) }
        } else {
            mediaRepository.deleteUriIfTemp(uri)
        }
    }
    val captureVideoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { saved ->
        val uri = pendingCameraVideoUri.value
        pendingCameraVideoUri.value = null
        if (saved && uri != null) {
            isMediaBusy.value = true
            scope.launch { captureVideoAttachment(mediaRepository, uri, mediaAttachment, mediaMessage, isMediaBusy) }
        } else {
            mediaRepository.deleteUriIfTemp(uri)
        }
    }
    // A result that arrives with no requestedPermission set is ignored. The requested permission
    // and the parked action are cleared before the outcome is handled, so each parked action runs
    // at most once.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val permission = requestedPermission.value ?: return@rememberLauncherForActivityResult
        requestedPermission.value = null
        val action = pendingPermissionAction.value
        pendingPermissionAction.value = null
        // Granted or not needed runs the parked action. A permanent denial opens the settings
        // dialog instead. Any other refusal only leaves a message, and the action is dropped.
        when (PermissionCoordinator.stateFromRequestResult(context as? Activity, permission, granted)) {
            PermissionState.Granted, PermissionState.NotRequiredForDeviceVersion -> action?.invoke()
            PermissionState.PermanentlyDenied -> permanentlyDeniedPermission.value = permission
            else -> mediaMessage.value = "${PermissionCoordinator.label(permission)} permission was not granted."
        }
    }

    // The timer ticks only while recording; stop resets it.
    LaunchedEffect(isRecording.value) {
        // The effect restarts whenever isRecording changes, and the loop ends at its next check
        // once the flag is false. For example, a recording started at 10,000 ms shows 1,250 ms at
        // 11,250 ms; the value is refreshed about every 250 ms.
        while (isRecording.value) {
            recordingElapsedMillis.longValue = System.currentTimeMillis() - recordingStartMillis.longValue
            delay(250)
        }
    }
    // Keyed on Unit, so it is set up once. RecorderAndPlayerDisposer receives the recorder, player
    // and attachment state objects and returns the handle whose dispose step runs when the
    // composer leaves composition.
    DisposableEffect(Unit) {
        RecorderAndPlayerDisposer(
            mediaRepository, recorder, recorderFile, isRecording, recordingElapsedMillis, mediaAttachment, mediaMessage, player, isPlayingAudio,
        )
    }

    // Read on every recomposition, so a chip that changes the saved name changes these values at
    // once.
    val category = LocalMomentCategory.valueOf(selectedCategoryName.value)
    val visibility = MomentVisibility.valueOf(selectedVisibilityName.value)
    // Blank text skips the safety check and is passed as safe. Recording, media work and a publish
    // in progress each count as busy.
    val draftValidation = validateLocalMomentDraft(
        text = text.value,
        mediaAttachment = mediaAttachment.value,
        textIsSafe = text.value.isBlank() || MessageSafetyValidator.validate(text.value).isAllowed,
        isBusy = isRecording.value || isMediaBusy.value || isPublishing.value,
    )
    // Rebuilt on every recomposition from the current values. The text is trimmed here, so
    // surrounding spaces never reach the header.
    val header = LocalMomentComposerItem(
        mediaRepository, onBack, type, attemptedPublish, draftValidation.canPublish, locationDisplayMode, place, neighborhood, city,
        user, text.value.trim(), category, visibility, mediaMessage, onPublish, mediaUploadRepository, isRecording, isMediaBusy,
        mediaAttachment, isPublishing, attachedLocation, mediaProcessingStage,
    )
    // System Back does what Cancel does.
    BackHandler { header.cancel() }

    // The header comes first, then the card with the text, media and location controls, then the
    // category, visibility and location-label items.
    LazyColumn(
        modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { with(header) { Content() } }
        item {
            Card(shape = RoundedCornerShape(24.dp)) {
                LocalMomentComposerContent(
                    user, text, place, city, neighborhood, initialMediaType, draftValidation, attemptedPublish, mediaAttachment,
                    mediaMessage, isRecording, recordingStartMillis, recordingElapsedMillis, recorder, recorderFile, player,
                    isPlayingAudio, attachedLocation, pendingCameraPhotoUri, pendingCameraVideoUri, pendingPermissionAction,
                    permissionToExplain, permanentlyDeniedPermission, photoPickerLauncher, takePhotoLauncher, videoPickerLauncher,
                    captureVideoLauncher, context, mediaRepository,
                )
            }
        }
        // CategoryItem and LocationLabelItem return functions that add their items to a list
        // scope, so they are invoked with this one.
        CategoryItem(category, selectedCategoryName)(this)
        item { LocalMomentVisibilityItem(visibility, selectedVisibilityName) }
        LocationLabelItem(locationDisplayMode)(this)
    }

    // Shown while a permission is waiting for explanation. Dismissing the dialog or tapping Not
    // now clears the parked action, so it never runs later.
    permissionToExplain.value?.let { permission ->
        AlertDialog(
            onDismissRequest = {
                permissionToExplain.value = null
                pendingPermissionAction.value = null
            },
            title = { Text(PermissionCoordinator.label(permission)) },
            text = { Text(PermissionCoordinator.explanation(permission)) },
            confirmButton = {
                TextButton(onClick = {
                    permissionToExplain.value = null
                    val androidPermission = PermissionCoordinator.androidPermission(permission)
                    if (androidPermission == null) {
                        // There is no system permission to request for this one, so the parked
                        // action runs at once and is cleared.
                        pendingPermissionAction.value?.invoke()
                        pendingPermissionAction.value = null
                    } else {
                        // Must be set before launching, because the result callback ignores any
                        // result while requestedPermission is null.
                        requestedPermission.value = permission
                        permissionLauncher.launch(androidPermission)
                    }
                }) { Text("Continue") }
            },
            dismissButton = {
                TextButton(onClick = {
                    permissionToExplain.value = null
                    pendingPermissionAction.value = null
                }) { Text("Not now") }
            },
        )
    }
    // This dialog runs no parked action; it only closes itself or opens the app's settings screen.
    permanentlyDeniedPermission.value?.let { permission ->
        AlertDialog(
            onDismissRequest = { permanentlyDeniedPermission.value = null },
            title = { Text("${PermissionCoordinator.label(permission)} is off") },
            text = { Text("Turn it on in the app's settings to use it here.") },
            confirmButton = {
                TextButton(onClick = {
                    permanentlyDeniedPermission.value = null
                    context.startActivity(PermissionCoordinator.openAppSettingsIntent(context))
                }) { Text("Open settings") }
            },
            dismissButton = { TextButton(onClick = { permanentlyDeniedPermission.value = null }) { Text("Close") } },
        )
    }
}

/** Builds the moment this user publishes from the composer's values. */
internal fun UserProfile.buildMoment(
    text: String,
    category: LocalMomentCategory,
    visibility: MomentVisibility,
    contentType: UserContentType,
    mediaAttachment: MediaAttachment?,
    city: String,
    locationDisplayMode: String,
    neighborhood: String,
    coordinates: PostLocation?,
    id: String,
    customLocationName: String?,
): LocalMoment {
    // One clock reading feeds both createdOrder and the expiry, so a 24-hour flash expires exactly
    // 86,400,000 ms after its order value. For now = 1,000, that gives 86,401,000.
    val now = System.currentTimeMillis()
    // Without coordinates, latitude, longitude and accuracy are null and the location visibility
    // is Hidden's value. A blank city falls back to the profile's currentCity; a blank
    // neighbourhood, or the "City only" mode, gives null. customLocationName fills both placeName
    // and locationLabel, and the media type is None when there is no attachment.
    return LocalMoment(
        id = id,
        authorId = userId,
        authorName = fullName,
        authorUsername = username,
        authorAvatar = avatarValue,
        text = text,
        placeName = customLocationName,
        city = city.trim().ifBlank { currentCity },
        neighborhood = neighborhood.trim().takeIf { it.isNotBlank() && locationDisplayMode != "City only" },
        category = category,
        visibility = visibility,
        createdAtLabel = "Just now",
        createdOrder = now,
        likeCount = 0,
        replyCount = 0,
        isLikedByCurrentUser = false,
        isSavedByCurrentUser = false,
        mediaAttachment = mediaAttachment,
        mediaType = mediaAttachment?.type?.toLocalMomentMediaType() ?: LocalMomentMediaType.None,
        latitude = coordinates?.latitude,
        longitude = coordinates?.longitude,
        locationLabel = customLocationName,
        locationAccuracyMeters = coordinates?.accuracyMeters,
        locationVisibility = coordinates?.visibility?.firestoreValue ?: LocationVisibility.Hidden.firestoreValue,
        postType = contentType.postType,
        contentLifecycle = contentType.lifecycle,
        expiresAtMillis = if (contentType.lifecycle == "flash_24h") now + 24 * 60 * 60 * 1000L else null,
    )
}

@Composable
internal fun ComposerSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        content()
    }
}

@Composable
internal fun ChoiceChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label, maxLines = 1) }, modifier = modifier)
}

@Composable
internal fun AvatarCircle(text: String) {
    Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer, modifier = Modifier.size(44.dp)) {
        Box(contentAlignment = Alignment.Center) {
            // Shows at most the first two characters as given, with no trimming or change of case.
            Text(text.take(2), color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Bold)
        }
    }
}

/** A dashed ring, turned by rotationDegrees; solid and faded when inactive. */
@Composable
internal fun DashedCircleIcon(modifier: Modifier, color: Color, isActive: Boolean, rotationDegrees: Float) {
    // The rotation turns the whole canvas. Only the active ring is dashed, with 6 px dashes and 4
    // px gaps in canvas pixels; the inactive ring is solid at 40% alpha.
    Canvas(modifier.rotate(rotationDegrees)) {
        drawCircle(
            color = if (isActive) color else color.copy(alpha = 0.4f),
            style = Stroke(width = 2.dp.toPx(), pathEffect = if (isActive) PathEffect.dashPathEffect(floatArrayOf(6f, 4f)) else null),
        )
    }
}

@Composable
internal fun MediaActionRow(
    onPhoto: () -> Unit,
    onCameraPhoto: () -> Unit,
    onVideo: () -> Unit,
    onCameraVideo: () -> Unit,
    onVoice: () -> Unit,
    onLocation: () -> Unit,
) {
    // The order of these pairs is the order of the chips. MediaActionRowItemContent receives the
    // whole list and is called once per index.
    val actions = listOf(
        "Gallery" to onPhoto, "Take Photo" to onCameraPhoto, "Video" to onVideo,
        "Record Video" to onCameraVideo, "Voice" to onVoice, "Location" to onLocation,
    )
    val item = MediaActionRowItemContent(actions)
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(actions.size) { item(this, it) }
    }
}

/** The attachment or the recording under way, with its controls. */
@Composable
internal fun MediaPreview(
    attachment: MediaAttachment?,
    isRecording: Boolean,
    elapsedMillis: Long,
    isPlayingAudio: Boolean,
    onStopAndSave: () -> Unit,
    onCancelRecording: () -> Unit,
    onPlayVoice: () -> Unit,
    onRemove: () -> Unit,
) {
    val context = LocalContext.current
    // A running recording replaces any attachment preview. Nothing is drawn when there is neither
    // a recording nor an attachment.
    if (isRecording) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Recording ${elapsedMillis.toDurationLabel()}", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            OutlinedButton(onClick = onStopAndSave) { Text("Stop") }
            TextButton(onClick = onCancelRecording) { Text("Cancel") }
        }
        return
    }
    attachment ?: return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A thumbnail comes first. Without one, only images use their own file, so a video or
        // audio without a thumbnail shows no picture.
        val previewUri = attachment.thumbnailUri ?: attachment.localUri.takeIf { attachment.type == MediaAttachmentType.Image }
        // Remembered per Uri, so the bitmap loads once for each preview and again only when the
        // Uri changes. The load runs during composition.
        val bitmap = remember(previewUri) { previewUri?.let { loadSelectedMediaPreviewBitmap(context, it) } }
        if (bitmap != null) {
            Image(bitmap, contentDescription = attachment.displayName, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp))
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The type name, plus the duration label when there is one, joined with " · ". Without
            // a duration, only the type name shows.
            Text(
                listOfNotNull(attachment.type.name, attachment.durationLabel).joinToString(" · "),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // Only audio gets the play button, and its label follows isPlayingAudio.
            if (attachment.type == MediaAttachmentType.Audio) {
                OutlinedButton(onClick = onPlayVoice) { with(MediaPreviewButtonLabel(isPlayingAudio)) { invoke() } }
            }
            TextButton(onClick = onRemove) { Text("Remove") }
        }
    }
}

/**
 * Each factory here wraps its inputs in an action object and returns that object's bound invoke,
 * so callers hold a plain () -> Unit.
 */
internal fun photoPickerAction(photoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>): () -> Unit =
    ChoosePhotoAction(photoPickerLauncher)::invoke

internal fun pickVideoAction(videoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>): () -> Unit =
    ChooseVideoAction(videoPickerLauncher)::invoke

internal fun choosePhoto(photoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) {
    // Limits the picker to images; the chosen Uri arrives in the screen's photoPickerLauncher
    // callback.
    photoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}

internal fun chooseVideo(videoPickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>) {
    // Limits the picker to videos; the result goes to videoPickerLauncher's callback.
    videoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
}

internal fun takePhotoAction(
    mediaRepository: LocalMediaRepository,
    takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraPhotoUri: MutableState<Uri?>,
    context: Context,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
): () -> Unit = TakePhotoAction(
    mediaRepository, takePhotoLauncher, pendingCameraPhotoUri, context, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission,
)::invoke

internal fun captureVideoAction(
    mediaRepository: LocalMediaRepository,
    captureVideoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraVideoUri: MutableState<Uri?>,
    context: Context,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
): () -> Unit = RecordVideoAction(
    mediaRepository, captureVideoLauncher, pendingCameraVideoUri, context, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission,
)::invoke

internal fun recordVoiceAction(
    mediaRepository: LocalMediaRepository,
    context: Context,
    player: MutableState<MediaPlayer?>,
    isPlayingAudio: MutableState<Boolean>,
    recorder: MutableState<MediaRecorder?>,
    recorderFile: MutableState<java.io.File?>,
    recordingStartMillis: MutableLongState,
    recordingElapsedMillis: MutableLongState,
    isRecording: MutableState<Boolean>,
    mediaMessage: MutableState<String>,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
): () -> Unit = VoiceRecordingAction(
    mediaRepository, context, player, isPlayingAudio, recorder, recorderFile, recordingStartMillis, recordingElapsedMillis, isRecording,
    mediaMessage, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission,
)::invoke

internal fun requestLocationAction(
    context: Context,
    neighborhood: MutableState<String>,
    city: MutableState<String>,
    attachedLocation: MutableState<PostLocation?>,
    mediaMessage: MutableState<String>,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
): () -> Unit = ApproximateLocationAction(
    context, neighborhood, city, attachedLocation, mediaMessage, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission,
)::invoke

/**
 * Runs action at once when the permission is granted; otherwise keeps it for after the grant and
 * asks the screen to explain the permission, or to point at settings once it is permanently denied.
 */
private fun withPermission(
    context: Context,
    permission: AppPermission,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
    action: () -> Unit,
) {
    // Granted and not-required run the action at once. A permission already recorded as
    // permanently denied leaves that state set and parks nothing. Any other case parks the action
    // and opens the explanation dialog, whose Continue button leads to the system request.
    when (PermissionCoordinator.currentState(context, permission)) {
        PermissionState.Granted, PermissionState.NotRequiredForDeviceVersion -> action()
        else -> if (permanentlyDeniedPermission.value == permission) {
            permanentlyDeniedPermission.value = permission
        } else {
            // The action is parked before the dialog state is set; the dialog's buttons later run
            // it or clear it.
            pendingPermissionAction.value = action
            permissionToExplain.value = permission
        }
    }
}

internal fun takePhoto(
    mediaRepository: LocalMediaRepository,
    takePhotoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraPhotoUri: MutableState<Uri?>,
    context: Context,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
) = withPermission(context, AppPermission.Camera, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission) {
    // The target Uri is stored before launching. The camera result gives only a Boolean, so the
    // callback finds the file through pendingCameraPhotoUri.
    val uri = mediaRepository.createCameraImageUri()
    pendingCameraPhotoUri.value = uri
    takePhotoLauncher.launch(uri)
}

internal fun recordVideo(
    mediaRepository: LocalMediaRepository,
    captureVideoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingCameraVideoUri: MutableState<Uri?>,
    context: Context,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
) = withPermission(context, AppPermission.Camera, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission) {
    // Video capture asks only for the camera permission and keeps its target the same way photos
    // do.
    val uri = mediaRepository.createCameraVideoUri()
    pendingCameraVideoUri.value = uri
    captureVideoLauncher.launch(uri)
}

internal fun startVoiceRecording(
    mediaRepository: LocalMediaRepository,
    context: Context,
    player: MutableState<MediaPlayer?>,
    isPlayingAudio: MutableState<Boolean>,
    recorder: MutableState<MediaRecorder?>,
    recorderFile: MutableState<java.io.File?>,
    recordingStartMillis: MutableLongState,
    recordingElapsedMillis: MutableLongState,
    isRecording: MutableState<Boolean>,
    mediaMessage: MutableState<String>,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
) = withPermission(context, AppPermission.Microphone, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission) {
    // A second tap while recording does nothing, so only one recorder runs at a time.
    if (isRecording.value) return@withPermission
    // Playback is stopped first, so a voice being played does not keep running during recording.
    stopPlayer(player, isPlayingAudio)
    // The file is created before the recorder, so onFailure can delete it.
    val file = mediaRepository.createVoiceFile()
    var createdRecorder: MediaRecorder? = null
    runCatching {
        // From API level S the recorder is built with the context; older levels use the deprecated
        // no-argument constructor. also keeps a handle even if a later step throws, so onFailure
        // can release it.
        @Suppress("DEPRECATION")
        val mediaRecorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder())
            .also { createdRecorder = it }
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, then prepare before start. Any of these calls can throw, which ends in onFailure.
        mediaRecorder.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
    }.onSuccess { mediaRecorder ->
        recorder.value = mediaRecorder
        recorderFile.value = file
        // The start time feeds the timer effect in the screen. All recording state is set only
        // after start succeeds, so isRecording is never true without a running recorder.
        recordingStartMillis.longValue = System.currentTimeMillis()
        recordingElapsedMillis.longValue = 0L
        isRecording.value = true
        mediaMessage.value = "Recording voice update..."
    }.onFailure {
        // createdRecorder is null only when the constructor itself threw.
        createdRecorder?.release()
        file.delete()
        mediaMessage.value = "Voice recording could not start."
    }
}

internal fun useApproximateLocation(
    context: Context,
    neighborhood: MutableState<String>,
    city: MutableState<String>,
    attachedLocation: MutableState<PostLocation?>,
    mediaMessage: MutableState<String>,
    permissionToExplain: MutableState<AppPermission?>,
    pendingPermissionAction: MutableState<(() -> Unit)?>,
    permanentlyDeniedPermission: MutableState<AppPermission?>,
) = withPermission(context, AppPermission.ApproximateLocation, permissionToExplain, pendingPermissionAction, permanentlyDeniedPermission) {
    val location = ApproximateLocationHelper.getOneTimeApproximateLocation(context)
    // On null, only the message changes; any location attached earlier stays.
    if (location == null) {
        mediaMessage.value = "Approximate location is unavailable. Your typed city and neighborhood stay as they are."
    } else {
        // City and neighbourhood are copied as they are typed at this moment, so later edits to
        // the fields do not update the attached location. The label comes from the helper, using
        // the current neighbourhood.
        attachedLocation.value = PostLocation(
            latitude = location.roundedLatitude,
            longitude = location.roundedLongitude,
            locationLabel = ApproximateLocationHelper.localRankingLabel(location, neighborhood.value),
            accuracyMeters = location.accuracyMeters,
            visibility = LocationVisibility.Approximate,
            city = city.value,
            neighborhood = neighborhood.value,
        )
        mediaMessage.value = "Approximate location attached."
    }
}

internal fun stopPlayer(player: MutableState<MediaPlayer?>, isPlayingAudio: MutableState<Boolean>) {
    // stop is wrapped because it throws when the player is in a state that cannot stop. release
    // and the resets below run either way, and with no player they only clear the flag.
    player.value?.let { runCatching { it.stop() }; it.release() }
    player.value = null
    isPlayingAudio.value = false
}
