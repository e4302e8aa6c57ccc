/*
 * Shows one author's stories full screen inside a dialog and moves through them by a frame timer
 * or by swipe, while video stories are left to the content. LocalzFlashStoryViewer owns the story
 * index and the flags it shares with the overlay and the owner dialogs. Progress, the measured
 * video length, the timer and the last frame time are keyed on the story id, so they start fresh
 * whenever the index points at another story. The frame loop writes progress, and
 * LocalzFlashOverlay reads it with the index to fill one bar segment per story. Focus mode or any
 * open owner dialog sets the pause flag, which restarts the timer effect in its paused branch.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.PostInsights
import com.drarara.app.model.remoteDisplayImageUrl
import com.drarara.app.ui.components.PauseAwareViewerTimer

// How long a photo or text story stays on screen.
private const val FLASH_IMAGE_DURATION_MILLIS = 5_000L

/**
 * A horizontal swipe of more than 80 px moves between stories: left goes on, right goes back.
 */
internal fun localzFlashStoryViewerPointerHandler(
    goNext: () -> Unit,
    goPrevious: () -> Unit,
): suspend PointerInputScope.() -> Unit = {
    var dragged = 0f
    detectHorizontalDragGestures(
        onDragStart = { dragged = 0f },
        onDragEnd = {
            if (dragged < -80f) goNext() else if (dragged > 80f) goPrevious()
        },
        onHorizontalDrag = { _, amount -> dragged += amount },
    )
}

/**
 * Full-screen viewer of one author's stories, oldest first. Each shown story is reported once
 * through onViewed; photo and text stories advance after five seconds, videos when they end. The
 * timer stops while a finger holds the story or an owner dialog is open.
 */
@Composable
internal fun LocalzFlashStoryViewer(
    profile: HomeStoryAuthor,
    authorMoments: List<LocalMoment>,
    currentUserId: String,
    onClose: () -> Unit,
    onViewed: (LocalMoment) -> Unit,
    onDeleteFlash: (LocalMoment) -> Unit,
    onLoadInsights: (LocalMoment, (PostInsights?) -> Unit) -> Unit,
    onWatchFullPost: (LocalMoment) -> Unit,
) {
    // Returning before any remember call leaves nothing on screen for an empty list. It also keeps
    // coerceIn(0, lastIndex) below from being called with lastIndex -1, which would throw.
    if (authorMoments.isEmpty()) return
    // The index is not keyed on authorMoments, so it can outlive a shorter list. The clamp below
    // only affects reading: a stored 4 with three stories shows story 2 while the state still
    // holds 4.
    val momentIndex = remember { mutableIntStateOf(0) }
    val index = momentIndex.intValue.coerceIn(0, authorMoments.lastIndex)
    val moment = authorMoments[index]
    // Keyed on the story id, so each story starts its bar at 0 and its progress never carries into
    // the next one.
    val progress = remember(moment.id) { mutableStateOf(0f) }
    // Handed to the content as a mutable slot and reset to null for every story.
    val measuredVideoDuration = remember(moment.id) { mutableStateOf<Long?>(null) }
    // These flags and the insights are not keyed on the story, so they keep their values while the
    // user moves between stories. The four boolean flags feed the pause rule below.
    val isFocusMode = remember { mutableStateOf(false) }
    val showOwnerOptions = remember { mutableStateOf(false) }
    val showDetails = remember { mutableStateOf(false) }
    val insights = remember { mutableStateOf<PostInsights?>(null) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Moving past the last story closes the viewer instead of wrapping: with three stories, index
    // 2 calls onClose. The lambda is recreated when the list or onClose change, so the bound check
    // sees the current lastIndex.
    val goNext = remember(authorMoments, onClose) {
        { if (momentIndex.intValue < authorMoments.lastIndex) momentIndex.intValue += 1 else onClose() }
    }
    // At the first story a backward swipe does nothing; it never closes the viewer.
    val goPrevious = remember(authorMoments) {
        { if (momentIndex.intValue > 0) momentIndex.intValue -= 1 }
    }
    // Pausing is derived on each composition rather than stored. It is true while focus mode or
    // any of the three owner dialogs is up.
    val paused = isFocusMode.value || showOwnerOptions.value || showDetails.value || showDeleteConfirm.value
    // Keyed on the story id, so a new story gets a fresh timer and a last-frame time of zero.
    val timer = remember(moment.id) { PauseAwareViewerTimer() }
    val lastFrame = remember(moment.id) { mutableLongStateOf(0L) }

    // Relaunches on every change of story id, so a story reached again by swiping back is passed
    // to onViewed again.
    LaunchedEffect(moment.id) { onViewed(moment) }
    // Restarts whenever the story or the pause flag changes, which cancels the running frame loop.
    // In the paused branch, and always for videos, the timer is paused at the last frame time this
    // loop recorded and the effect ends, so videos never advance from here.
    LaunchedEffect(moment.id, paused) {
        if (paused || moment.effectiveMediaType == LocalMomentMediaType.Video) {
            timer.pause(lastFrame.longValue)
            return@LaunchedEffect
        }
        while (true) {
            // Suspends until the next frame and yields its time in milliseconds. The stored value
            // is the time a later pause uses.
            val now = withFrameMillis { it }
            lastFrame.longValue = now
            // The timer is resumed on every frame and then asked for the share of the five-second
            // span used so far.
            timer.resume(now)
            progress.value = timer.progress(now, FLASH_IMAGE_DURATION_MILLIS)
            // At full progress the loop advances and stops. Without break, the next frame would
            // still read progress at 1 and call goNext again before the new story id cancels this
            // effect.
            if (progress.value >= 1f) {
                goNext()
                break
            }
        }
    }

    // usePlatformDefaultWidth = false lets the dialog span the screen width. A back press or an
    // outside dismissal closes the whole viewer through onClose.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The content is built from the shared states and then composed, and its OwnerOptions
        // supplies the body of the owner dialog below. The location joins the non-blank
        // neighborhood and city, for example "Riverside, Porto", or just "Porto" when the
        // neighborhood is null or blank, or an empty string when both are missing.
        val content = LocalzFlashStoryViewerContent(
            moment = moment,
            goNext = goNext,
            goPrevious = goPrevious,
            profile = profile,
            displayUrl = moment.remoteDisplayImageUrl(),
            isFocusMode = isFocusMode,
            measuredVideoDuration = measuredVideoDuration,
            progress = progress,
            authorMoments = authorMoments,
            momentIndex = momentIndex,
            currentUserId = currentUserId,
            showOwnerOptions = showOwnerOptions,
            onClose = onClose,
            location = listOfNotNull(moment.neighborhood?.ifBlank { null }, moment.city.ifBlank { null }).joinToString(", "),
            onWatchFullPost = onWatchFullPost,
            showDetails = showDetails,
            insights = insights,
            onLoadInsights = onLoadInsights,
            showDeleteConfirm = showDeleteConfirm,
        )
        content()
        // Each of these dialogs is also part of the pause rule, so the story timer holds while it
        // is open. Dismissing a dialog clears only its own flag.
        if (showOwnerOptions.value) {
            AlertDialog(
                onDismissRequest = { showOwnerOptions.value = false },
                confirmButton = {},
                title = { Text("Your Flash") },
                text = { content.OwnerOptions() },
            )
        }
        if (showDetails.value) {
            AlertDialog(
                onDismissRequest = { showDetails.value = false },
                confirmButton = { TextButton(onClick = { showDetails.value = false }) { Text("Done") } },
                title = { Text("Flash details") },
                text = { FlashInsightsText(insights.value) },
            )
        }
        // FlashDeleteButton receives the flag, the delete callback, the story on screen and
        // onClose, so confirming acts on the story that is showing while the paused timer keeps it
        // in place.
        if (showDeleteConfirm.value) {
            AlertDialog(
                onDismissRequest = { showDeleteConfirm.value = false },
                confirmButton = { FlashDeleteButton(showDeleteConfirm, onDeleteFlash, moment, onClose) },
                dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("Cancel") } },
                title = { Text("Delete this Flash?") },
                text = { Text("This cannot be undone.") },
            )
        }
    }
}

@Composable
private fun FlashInsightsText(insights: PostInsights?) {
    // Null is shown as a loading line, not as zero counts.
    if (insights == null) {
        Text("Loading insights…")
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Nullable counters print as 0, while likes, replies and saves are printed as they are.
        Text("Views: ${insights.validViews ?: 0}")
        Text("Completed views: ${insights.completedViews ?: 0}")
        Text("Likes: ${insights.likes} · Replies: ${insights.replies} · Saves: ${insights.saves}")
        Text("Shares: ${insights.shares ?: 0} · Profile visits: ${insights.profileVisits ?: 0}")
    }
}

/**
 * Progress segments, author line, owner and close buttons on top; the story's text at the bottom.
 * A story without an image or video shows its text large in the middle instead.
 */
@Composable
internal fun LocalzFlashOverlay(
    displayUrl: String?,
    moment: LocalMoment,
    authorMoments: List<LocalMoment>,
    momentIndex: MutableIntState,
    progress: MutableState<Float>,
    currentUserId: String,
    showOwnerOptions: MutableState<Boolean>,
    onClose: () -> Unit,
    profile: HomeStoryAuthor,
    location: String,
    onWatchFullPost: (LocalMoment) -> Unit,
) {
    // A video without an image URL still counts as media, so only non-video stories that lack a
    // URL get the large centered text.
    val isTextOnly = displayUrl == null && moment.effectiveMediaType != LocalMomentMediaType.Video
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.25f))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // There is one segment per story: earlier ones are full, the current one is live
                // and later ones are empty. At index 2 of four stories with progress 0.4, the bars
                // read 1, 1, 0.4, 0.
                authorMoments.forEachIndexed { index, _ ->
                    val value = when {
                        index < momentIndex.intValue -> 1f
                        index == momentIndex.intValue -> progress.value
                        else -> 0f
                    }
                    LinearProgressIndicator(
                        progress = { value },
                        modifier = Modifier.weight(1f).height(3.dp),
                        color = Color.White,
                        trackColor = Color.White.copy(alpha = 0.35f),
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Surface(modifier = Modifier.size(38.dp), shape = CircleShape, color = Color.White.copy(alpha = 0.25f)) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(profile.avatar, color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(profile.displayName, color = Color.White, fontWeight = FontWeight.Bold)
                    // Blank parts are dropped before joining, so a story without a location shows
                    // only its time label, with no stray separator.
                    Text(
                        listOf(location, moment.createdAtLabel).filter { it.isNotBlank() }.joinToString(" · "),
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 12.sp
                    )
                }
                // The options button appears only on stories written by the signed-in user.
                if (moment.authorId == currentUserId) {
                    IconButton(onClick = { showOwnerOptions.value = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = "Flash options", tint = Color.White)
                    }
                }
                IconButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = "Close Flash", tint = Color.White)
                }
            }
        }
        if (isTextOnly) {
            Text(
                moment.text,
                modifier = Modifier.align(Alignment.Center).padding(28.dp),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.3f))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The caption is shown here only for media stories, since a text-only story already
            // shows it in the center.
            if (!isTextOnly && moment.text.isNotBlank()) {
                Text(moment.text, color = Color.White, fontSize = 15.sp)
            }
            // The replies pill hands the story to the caller's full-post view rather than opening
            // anything inside this viewer.
            Surface(
                onClick = { onWatchFullPost(moment) },
                shape = RoundedCornerShape(50),
                color = Color.White.copy(alpha = 0.2f)
            ) {
                Text(
                    "Replies (${moment.replyCount})",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(4.dp))
        }
    }
}
