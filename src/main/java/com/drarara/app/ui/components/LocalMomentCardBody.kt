/*
 * Renders one local moment as a card: an author header with save and options controls, an optional
 * recommendation label, the moment text and place, its media, a category and location row, and
 * like, reply and share actions. LocalMomentCardBody receives the moment together with
 * caller-owned MutableState holders for the menu, the delete confirmation and audio playback, so
 * every write the card makes to them is visible to whoever created them. Most user actions leave
 * the card only through the supplied callbacks. Audio is the exception: the card builds, starts
 * and tracks a MediaPlayer itself through the shared audioPlayer and isAudioPlaying holders.
 */
package com.drarara.app.ui.components

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentMediaType

/**
 * Stores every input as a constructor field and draws the card when invoked from composition. The
 * state parameters are MutableState instances rather than plain values, so opening the menu,
 * requesting delete, setting the playing flag or replacing the tracked player all change state the
 * caller also holds.
 */
internal class LocalMomentCardBody(
    private val recommendationReason: String?,
    private val moment: LocalMoment,
    private val ink: Color,
    private val accent: Color,
    private val context: Context,
    private val onSaveClick: () -> Unit,
    private val muted: Color,
    private val recessed: Color,
    private val menuExpanded: MutableState<Boolean>,
    private val isOwnMoment: Boolean,
    private val onReportClick: () -> Unit,
    private val onHideClick: () -> Unit,
    private val showDeleteConfirmation: MutableState<Boolean>,
    private val isAudioPlaying: MutableState<Boolean>,
    private val audioPlayer: MutableState<MediaPlayer?>,
    private val onLikeClick: () -> Unit,
    private val onReplyClick: () -> Unit,
    private val onShareClick: () -> Unit
) {
    /**
     * Must be called from a composable context. The media click handler below is remembered with
     * moment and context as keys, so it is rebuilt only when one of them changes and is reused on
     * other recompositions.
     */
    @Composable
    operator fun invoke() {
      Column(
        modifier = Modifier.padding(all = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
      ) {
        Row(verticalAlignment = Alignment.Top) {
          ProfileImage(
            imageUrl = moment.authorAvatar.takeIf { it.startsWith("https://") },
            fallbackText = moment.authorAvatar.ifBlank { moment.authorName },
            contentDescription = moment.authorName + " profile picture",
            modifier = Modifier.size(48.dp),
          )
          Spacer(modifier = Modifier.width(12.dp))
          // weight(1f) gives this column only the width left after the avatar, bookmark and
          // options button, so a long name or handle ellipsizes instead of pushing those controls
          // off the card.
          Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
              Text(
                text = moment.authorName,
                modifier = Modifier.weight(1f),
                color = ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = MomentBodyFont,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
              )
              // The name is weighted inside this row, so the visibility pill keeps its own width
              // and stays on screen.
              VisibilityPill(visibility = moment.visibility)
            }
            Text(
              text = moment.authorUsername + " · " + moment.createdAtLabel,
              color = muted,
              fontSize = 11.sp,
              fontFamily = MomentBodyFont,
              overflow = TextOverflow.Ellipsis,
              maxLines = 1,
            )
          }
          SaveBookmarkButton(
            isSaved = moment.isSavedByCurrentUser,
            onClick = onSaveClick,
          )
          // The Box anchors the DropdownMenu to the options button. The button only sets
          // menuExpanded to true and dismissal sets it to false, so the menu shows whenever that
          // shared flag is true, including across recompositions.
          Box {
            Surface(
              onClick = { menuExpanded.value = true },
              modifier = Modifier
                .size(36.dp)
                .semantics { contentDescription = "Flash options" },
              shape = CircleShape,
              color = recessed,
            ) {
              FlashOptionsIcon()
            }
            DropdownMenu(
              expanded = menuExpanded.value,
              onDismissRequest = { menuExpanded.value = false },
            ) {
              DropdownMenuContent(
                isOwnMoment = isOwnMoment,
                onReportClick = onReportClick,
                onHideClick = onHideClick,
                menuExpanded = menuExpanded,
                showDeleteConfirmation = showDeleteConfirmation,
              )
            }
          }
        }
        // A null or blank reason renders nothing. RoundedCornerShape(50) rounds the corners by 50
        // percent, which gives a pill tinted with the accent color at 14 percent alpha.
        recommendationReason?.takeIf { it.isNotBlank() }?.let { reason ->
          Surface(
            shape = RoundedCornerShape(50),
            color = accent.copy(alpha = 0.14f),
          ) {
            RecommendationReason(
              reason = reason,
              accent = accent,
            )
          }
        }
        Text(
          text = moment.text,
          color = ink,
          fontSize = 14.sp,
          fontWeight = FontWeight.Medium,
          fontFamily = MomentBodyFont,
          lineHeight = 20.sp,
        )
        // A null or blank placeName hides the place line entirely.
        if (!moment.placeName.isNullOrBlank()) {
          Text(
            text = "📍 " + moment.placeName,
            color = accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = MomentBodyFont,
          )
        }
        // Audio moments toggle playback; a new player replaces any running one.
        val handleMediaClick: () -> Unit = remember(moment, context) {
          {
                // For any media type other than Audio the handler does nothing, although
                // MomentMediaArea still receives it.
                if (moment.effectiveMediaType == LocalMomentMediaType.Audio) {
                    if (isAudioPlaying.value) {
                        stopAudio(audioPlayer, isAudioPlaying)
                    } else {
                        // stopAudio runs before a new player is built, so anything still held in
                        // audioPlayer is handed to it first, including a player that is still
                        // buffering while the playing flag is false.
                        stopAudio(audioPlayer, isAudioPlaying)
                        val audioUri = moment.effectiveMediaUri
                        // With a missing or blank URI no player is created and the playing flag
                        // stays false.
                        if (!audioUri.isNullOrBlank()) {
                            // The player is kept outside apply so that onFailure can release one
                            // whose setup threw partway through.
                            var player: MediaPlayer? = null
                            runCatching {
                                MediaPlayer().also { player = it }.apply {
                                    setDataSource(context, Uri.parse(audioUri))
                                    // The finished player always releases itself. The shared state
                                    // is cleared only if audioPlayer still points at this player,
                                    // so a late completion cannot reset the state of a newer
                                    // player that replaced it.
                                    setOnCompletionListener {
                                        release()
                                        if (audioPlayer.value == it) {
                                            audioPlayer.value = null
                                            isAudioPlaying.value = false
                                        }
                                    }
                                    // prepareAsync() buffers off the main thread; start() waits for
                                    // the prepared callback. The player is tracked at once, so a
                                    // stop or another moment's click releases it while it buffers.
                                    setOnPreparedListener {
                                        start()
                                        // The playing flag turns true only once playback has
                                        // actually started, not at the moment of the click.
                                        isAudioPlaying.value = true
                                    }
                                    prepareAsync()
                                    // If any step throws, runCatching swallows it and playing stays
                                    // false.
                                    audioPlayer.value = this
                                }
                            }.onFailure { player?.release() }
                        }
                    }
                }
          }
        }
        // MomentMediaArea gets the current flag value, so it recomposes whenever playback starts
        // or stops.
        MomentMediaArea(
          moment = moment,
          isAudioPlaying = isAudioPlaying.value,
          onMediaClick = handleMediaClick,
        )
        Row(
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          MomentChip(label = moment.category.label)
          // Null parts are dropped before joining. Neighborhood null and city "Porto" gives
          // "Porto", both present gives "Ribeira, Porto", and both null gives an empty line.
          Text(
            text = listOfNotNull(moment.neighborhood, moment.city).joinToString(", "),
            modifier = Modifier.weight(1f),
            color = muted,
            fontSize = 11.sp,
            fontFamily = MomentBodyFont,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
          )
        }
        // SpaceBetween spreads the three pills across the full card width.
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The icon, the selected state and the spoken label all follow isLikedByCurrentUser. The
          // count is likeCount as plain toString, so 1200 shows as "1200".
          MomentActionPill(
            icon = if (moment.isLikedByCurrentUser) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
            count = moment.likeCount.toString(),
            selected = moment.isLikedByCurrentUser,
            onClick = onLikeClick,
            contentDescription = if (moment.isLikedByCurrentUser) "Unlike Flash" else "Like Flash",
          )
          MomentActionPill(
            icon = Icons.Outlined.ChatBubbleOutline,
            count = moment.replyCount.toString(),
            selected = false,
            onClick = onReplyClick,
            contentDescription = "Reply to Flash",
          )
          // The count slot carries the fixed label "Share" instead of a number.
          MomentActionPill(
            icon = Icons.Outlined.IosShare,
            count = "Share",
            selected = false,
            onClick = onShareClick,
            contentDescription = "Share Flash",
          )
        }
      }
    }

}

@Composable
private fun FlashOptionsIcon() {
    // The description is null because the surrounding Surface already exposes "Flash options" to
    // accessibility services.
    Icon(
        imageVector = Icons.Filled.MoreHoriz,
        contentDescription = null,
        modifier = Modifier.padding(8.dp),
    )
}

/**
 * Every item closes the menu first. Delete only opens the card's confirmation dialog.
 */
@Composable
private fun DropdownMenuContent(
    isOwnMoment: Boolean,
    onReportClick: () -> Unit,
    onHideClick: () -> Unit,
    menuExpanded: MutableState<Boolean>,
    showDeleteConfirmation: MutableState<Boolean>,
) {
    // Owners see only Delete, while everyone else sees Hide and Report, so no viewer gets all
    // three.
    if (isOwnMoment) {
        // Deletion itself is left to whatever code reacts to showDeleteConfirmation becoming true.
        DropdownMenuItem(
            text = { Text("Delete Flash") },
            onClick = {
                menuExpanded.value = false
                showDeleteConfirmation.value = true
            },
        )
    } else {
        DropdownMenuItem(
            text = { Text("Hide Flash") },
            onClick = {
                menuExpanded.value = false
                onHideClick()
            },
        )
        DropdownMenuItem(
            text = { Text("Report Flash") },
            onClick = {
                menuExpanded.value = false
                onReportClick()
            },
        )
    }
}

@Composable
private fun RecommendationReason(reason: String, accent: Color) {
    // The padding spaces the text inside the pill Surface that the caller draws around it.
    Text(
        text = reason,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        color = accent,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = MomentBodyFont,
    )
}
