/*
 * Renders one full-screen Localz Flash story page: a gradient backdrop, then the moment's video or
 * image, then two tap zones, then an overlay that fades in and out. Callers build the class with
 * states they own and call it like a composable through invoke, so every write here is seen by the
 * rest of the viewer. Video position flows from the player callbacks into updateVideoProgress,
 * which sets the shared progress fraction passed to the overlay. Holding a tap zone turns on focus
 * mode, which pauses video and hides the overlay. OwnerOptions only flips the caller's dialog
 * flags and asks for insights.
 */
package com.drarara.app.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.PostInsights
import com.drarara.app.ui.components.RemoteDisplayImage
import com.drarara.app.ui.components.VideoMediaSurface
import com.drarara.app.ui.components.viewerPressAndHold

/**
 * Holds no state of its own: the MutableState and MutableIntState parameters belong to the caller,
 * and any change made here shows up wherever else they are read.
 */
internal class LocalzFlashStoryViewerContent(
    private val moment: LocalMoment,
    private val goNext: () -> Unit,
    private val goPrevious: () -> Unit,
    private val profile: HomeStoryAuthor,
    private val displayUrl: String?,
    private val isFocusMode: MutableState<Boolean>,
    private val measuredVideoDuration: MutableState<Long?>,
    private val progress: MutableState<Float>,
    private val authorMoments: List<LocalMoment>,
    private val momentIndex: MutableIntState,
    private val currentUserId: String,
    private val showOwnerOptions: MutableState<Boolean>,
    private val onClose: () -> Unit,
    private val location: String,
    private val onWatchFullPost: (LocalMoment) -> Unit,
    private val showDetails: MutableState<Boolean>,
    private val insights: MutableState<PostInsights?>,
    private val onLoadInsights: (LocalMoment, (PostInsights?) -> Unit) -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(
                    Brush.linearGradient(
                        colors =
                            listOf(
                                Color(0xFF14233E),
                                Color(0xFF8B5E3C),
                            ),
                    ),
                )
                .pointerInput(
                    moment.id, remember(goNext, goPrevious) {
                      localzFlashStoryViewerPointerHandler(goNext,
                          goPrevious)
                    }),
        contentAlignment = Alignment.TopStart,
    ) {
      // Video is picked by effectiveMediaType; an image is drawn only when displayUrl is non-null,
      // so a non-video moment without a URL shows just the gradient.
      if (moment.effectiveMediaType == LocalMomentMediaType.Video) {
        VideoMediaSurface(
            url = moment.effectiveMediaUri,
            isActive = true,
            modifier = Modifier.fillMaxSize(),
            contentDescription = "${profile.displayName}'s Localz Flash video",
            isPaused = isFocusMode.value,
            onDurationKnown = remember {
              { durationMillis ->
                measuredVideoDuration.value = durationMillis
              }
            },
            onPlaybackProgress = remember(moment) {
              { currentPosition, duration, playbackEnded ->
                updateVideoProgress(moment = moment, measuredDuration = measuredVideoDuration, progress = progress, currentPosition = currentPosition, durationHint = duration, playbackEnded = playbackEnded)
              }
            },
            onPlaybackEnded = goNext,
        )
      } else if (displayUrl != null) {
        RemoteDisplayImage(
            displayUrl = displayUrl,
            postId = moment.id,
            mediaType = moment.effectiveMediaType.name.lowercase(),
            modifier = Modifier.fillMaxSize(),
            contentDescription = "${profile.displayName}'s Localz Flash image",
            scale = ContentScale.Crop,
            fallback = { Box(modifier = Modifier.fillMaxSize()) },
        )
      }
      // Tap zones: left half goes back, right half goes forward; holding enters focus mode.
      Row(
          modifier = Modifier.fillMaxSize().padding(top = 88.dp, bottom = 150.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.Top,
      ) {
        // Both zones have weight 1f, so each takes half the row width; the keys differ by side and
        // moment id.
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .viewerPressAndHold(
                        key = "${moment.id}-previous",
                        onPausedChange = remember(isFocusMode) {
                          { paused ->
                            isFocusMode.value = paused
                          }
                        },
                        onTap = goPrevious,
                    ))
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .viewerPressAndHold(
                        key = "${moment.id}-next",
                        onPausedChange = remember(isFocusMode) {
                          { paused ->
                            isFocusMode.value = paused
                          }
                        },
                        onTap = goNext,
                    ))
      }
      // Focus mode hides the overlay. It fades in over 140ms and out over 120ms.
      AnimatedVisibility(
          visible = !isFocusMode.value,
          modifier = Modifier.fillMaxSize(),
          enter =
              fadeIn(
                  animationSpec = tween(durationMillis = 140),
              ),
          exit =
              fadeOut(
                  animationSpec = tween(durationMillis = 120),
              ),
      ) {
        LocalzFlashOverlay(
            displayUrl = displayUrl,
            moment = moment,
            authorMoments = authorMoments,
            momentIndex = momentIndex,
            progress = progress,
            currentUserId = currentUserId,
            showOwnerOptions = showOwnerOptions,
            onClose = onClose,
            profile = profile,
            location = location,
            onWatchFullPost = onWatchFullPost,
        )
      }
    }
  }

  // Owner options of a Localz Flash story: open the details (loading fresh insights) or ask to delete it.
  @Composable
  fun OwnerOptions() {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            TextButton(
                onClick = {
                    showOwnerOptions.value = false
                    showDetails.value = true
                    insights.value = null
                    onLoadInsights(moment) { result ->
                        insights.value = result
                    }
                }
            ) {
                Text("View details")
            }
            TextButton(
                onClick = {
                    showOwnerOptions.value = false
                    showDeleteConfirm.value = true
                }
            ) {
                Text("Delete")
            }
        }
  }

  /**
   * The duration is the positive durationHint if there is one, else the measured duration, else
   * moment.mediaDurationMillis. For example, with hint 0, measured null and mediaDurationMillis
   * 15000, position 6000 gives 0.4, and position 16000 is clamped to 1.0. If no duration is found,
   * or the chosen one is zero or less, progress keeps its old value.
   */
  private fun updateVideoProgress(moment: LocalMoment, measuredDuration: MutableState<Long?>, progress: MutableState<Float>, currentPosition: Long, durationHint: Long, playbackEnded: Boolean) {
    val duration =
        durationHint.takeIf { it > 0L }
            ?: measuredDuration.value
            ?: moment.mediaDurationMillis
    if (duration != null && duration > 0L) {
      progress.value =
          (currentPosition.toFloat() / duration.toFloat()).coerceIn(0.0f,
              1.0f)
    }
  }
}
