package com.drarara.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

@Composable
fun VideoMediaSurface(
    url: String?,
    isActive: Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String = "Video",
    isPaused: Boolean = false,
    onDurationKnown: (Long) -> Unit = {},
    loop: Boolean = false,
    onPlaybackProgress: (positionMs: Long, durationMs: Long, isPlaying: Boolean) -> Unit = { _, _, _ -> },
    onPlaybackEnded: () -> Unit = {},
) {
    // Null becomes an empty string, which fails both scheme checks and so shows the thumbnail.
    val cleanUrl = url?.trim().orEmpty()
    val isPlayableUrl =
        cleanUrl.startsWith("https://", ignoreCase = true) ||
            cleanUrl.startsWith("file:", ignoreCase = true)

    // Returning here, before any remember call, means that turning isActive off removes the
    // remembered player from composition, so its release effect runs.
    if (!isActive || !isPlayableUrl) {
        VideoThumbnailSurface(modifier = modifier, contentDescription = contentDescription)
        return
    }

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Listener and observer callbacks are created once per effect, so they read the latest
    // isPaused through this state without restarting that effect.
    val currentIsPaused by rememberUpdatedState(isPaused)

    // Prepared and error state start over whenever the URL changes.
    var isPrepared by remember(cleanUrl) { mutableStateOf(false) }
    var hasError by remember(cleanUrl) { mutableStateOf(false) }

    val player = remember(cleanUrl) {
        ExoPlayer.Builder(context.applicationContext).build().apply {
            this.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            this.volume = 1f
            setMediaItem(MediaItem.fromUri(cleanUrl))
            prepare()
        }
    }
    // Both values are keyed to the player, so a new URL starts with no hold and no caller pause
    // recorded.
    val dialogHoldController = remember(player) { ViewerPlaybackHoldController() }
    var wasPausedByCaller by remember(player) { mutableStateOf(false) }

    // Declared before the effect below so that, on leaving or on a new player, that effect is
    // disposed first and this release runs last.
    DisposableEffect(player) {
        onDispose {
            player.release()
        }
    }

    DisposableEffect(player, lifecycleOwner, isActive, loop) {
        player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF

        val playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        isPrepared = true
                        // An unknown duration (C.TIME_UNSET) becomes 0, so onDurationKnown is only
                        // called with a positive value.
                        val duration = player.duration
                            .takeIf { it != C.TIME_UNSET }
                            ?.coerceAtLeast(0L) ?: 0L
                        if (duration > 0L) onDurationKnown(duration)
                        // Playback starts on the first READY state; before that, the resume and
                        // restart paths below skip play because isPrepared is still false.
                        if (isActive && !currentIsPaused) player.play()
                    }

                    Player.STATE_ENDED -> {
                        onPlaybackEnded()
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                hasError = true
            }
        }

        player.addListener(playerListener)

        val lifecycleObserver = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    if (isActive && isPrepared && !currentIsPaused) {
                        player.play()
                    }
                }

                // Lifecycle pauses go straight to the player and leave the caller's hold state
                // unchanged.
                Lifecycle.Event.ON_PAUSE,
                Lifecycle.Event.ON_STOP -> player.pause()

                else -> Unit
            }
        }

        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Applies the current state as soon as the effect starts or restarts, for example after
        // loop changes.
        if (isActive && isPrepared && !currentIsPaused) {
            player.play()
        } else {
            player.pause()
        }

        // The observer and listener are removed before the player is released so no callback
        // reaches a released player.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            player.removeListener(playerListener)
        }
    }

    // Runs again whenever readiness or the pause request changes. Because wasPausedByCaller is
    // set, a rerun while still paused does not begin a second hold. On unpause, playback resumes
    // only if endHold returns true and the player is active and prepared.
    LaunchedEffect(player, isActive, isPrepared, isPaused) {
        if (isPaused) {
            if (!wasPausedByCaller) {
                dialogHoldController.beginHold(isPlaying = player.isPlaying)
            }
            player.pause()
            wasPausedByCaller = true
        } else if (wasPausedByCaller) {
            val shouldResume = dialogHoldController.endHold()
            wasPausedByCaller = false
            if (shouldResume && isActive && isPrepared) {
                player.play()
            }
        } else if (isActive && isPrepared) {
            player.play()
        } else {
            player.pause()
        }
        val duration = player.duration
            .takeIf { it != C.TIME_UNSET }
            ?.coerceAtLeast(0L) ?: 0L
        // Reports a snapshot at once, so the caller sees the new play state without waiting for
        // the next poll.
        onPlaybackProgress(player.currentPosition.coerceAtLeast(0L), duration, player.isPlaying)
    }

    // Polls every 500 ms until the effect is cancelled, which takes effect at the delay when the
    // player or isActive changes or the surface leaves composition.
    LaunchedEffect(player, isActive) {
        var previousPositionMs = 0L
        while (isActive) {
            val duration = player.duration
                .takeIf { it != C.TIME_UNSET }
                ?.coerceAtLeast(0L) ?: 0L
            val positionMs = player.currentPosition.coerceAtLeast(0L)
            // A jump back from near the end means the looping player has wrapped around.
            if (loop && duration > 0L && previousPositionMs >= duration - 1_500L && positionMs + 1_000L < previousPositionMs) {
                onPlaybackEnded()
            }
            previousPositionMs = positionMs
            onPlaybackProgress(positionMs, duration, player.isPlaying)
            delay(500L)
        }
    }

    Box(
        modifier = modifier.background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // On error the video view is removed and the thumbnail below takes its place, until a new
        // URL resets hasError.
        if (!hasError) {
            // The factory runs once per view, and update attaches the current player, so a player
            // rebuilt for a new URL is attached to the existing PlayerView.
            AndroidView(
                factory = { viewContext ->
                    PlayerView(viewContext).apply {
                        useController = false
                        // Zoom fills the whole box and crops the video instead of letterboxing it.
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        setShutterBackgroundColor(android.graphics.Color.BLACK)
                        this.player = player
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .semantics { this.contentDescription = contentDescription },
                update = { playerView ->
                    playerView.player = player
                },
            )
        }

        // The spinner shows until the first READY state for the current URL, because isPrepared
        // resets with the URL.
        if (!isPrepared && !hasError) {
            CircularProgressIndicator(
                modifier = Modifier.size(36.dp),
                color = Color.White,
            )
        }

        if (hasError) {
            VideoThumbnailSurface(
                modifier = Modifier.fillMaxSize(),
                contentDescription = "$contentDescription unavailable",
            )
        }
    }
}

/**
 * Draws a fixed two-colour gradient with a translucent round badge in the centre and loads no
 * image; it serves as the inactive placeholder and as the error fallback.
 */
@Composable
fun VideoThumbnailSurface(
    modifier: Modifier = Modifier,
    contentDescription: String = "Video preview",
) {
    Box(
        modifier = modifier
            .background(
                Brush.linearGradient(
                    listOf(Color(0xFF14233E), Color(0xFF8B5E3C)),
                ),
            )
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        // The empty content leaves only the 56 dp circle, filled with black at 42% opacity.
        Surface(
            modifier = Modifier.size(56.dp),
            shape = CircleShape,
            color = Color.Black.copy(alpha = 0.42f),
        ) {
        }
    }
}
