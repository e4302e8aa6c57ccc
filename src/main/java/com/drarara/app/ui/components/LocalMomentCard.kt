/*
 * Renders one local moment as a themed feed card, with a delete confirmation dialog, a media area
 * chosen by the moment's effective media type, and small pill and chip helpers. LocalMomentCard
 * owns the mutable UI state: dialog visibility, menu expansion, the current MediaPlayer and a
 * playing flag. It hands that state to LocalMomentCardBody, so the body can change it and the card
 * reacts. MomentMediaArea routes each media type to a text-only surface, a remote image, a glyph
 * placeholder or an audio placeholder. Colours are picked per light or dark background from fixed
 * palettes, and stopAudio is the single teardown path for playback.
 */
package com.drarara.app.ui.components

import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.R
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.LocalMomentCategory
import com.drarara.app.model.LocalMomentMediaType
import com.drarara.app.model.MomentVisibility
import com.drarara.app.model.remoteDisplayImageUrl

/**
 * Maps four weights to bundled font resources; the chips, pills and text-only surface in this file
 * draw their text with it.
 */
internal val MomentBodyFont = FontFamily(
    Font(R.font.switzer_light, FontWeight.Light),
    Font(R.font.switzer_regular, FontWeight.Normal),
    Font(R.font.switzer_semibold, FontWeight.SemiBold),
    Font(R.font.switzer_bold, FontWeight.Bold)
)

/**
 * A feed card for one moment. Delete is gated behind a dialog, and the card's own audio player is
 * released when it leaves composition.
 */
@Composable
fun LocalMomentCard(
    moment: LocalMoment,
    isOwnMoment: Boolean,
    onLikeClick: () -> Unit,
    onSaveClick: () -> Unit,
    onReplyClick: () -> Unit,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onReportClick: () -> Unit,
    onHideClick: () -> Unit,
    modifier: Modifier = Modifier,
    recommendationReason: String? = null
) {
    val context = LocalContext.current
    val colorScheme = MaterialTheme.colorScheme
    // Dark mode is inferred from the theme's background luminance, not from a system flag, so a
    // custom dark background below 0.5 also selects the dark palette.
    val isDark = colorScheme.background.luminance() < 0.5f
    val card = if (isDark) Color(0xFF25201B) else Color(0xFFFFFDFC)
    val primary = if (isDark) Color(0xFFF8EFE7) else Color(0xFF24170E)
    val secondary = if (isDark) Color(0xFFC0AA99) else Color(0xFF9A806D)
    val accent = if (isDark) Color(0xFFD19768) else Color(0xFF956036)
    val wash = if (isDark) Color(0xFF332B24) else Color(0xFFF0EAE3)
    // These are passed as MutableState objects rather than values, so the card body can flip them
    // (open the dialog, start audio) and this composable recomposes.
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val menuExpanded = remember { mutableStateOf(false) }
    // Holds the player for this card only; null means nothing is loaded, and stopAudio resets it
    // to null after stopping and releasing.
    val audioPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val isAudioPlaying = remember { mutableStateOf(false) }

    // Keyed on Unit, so onDispose runs only when the card leaves composition, not when the moment
    // argument changes while the card stays in place.
    DisposableEffect(Unit) {
        onDispose { stopAudio(audioPlayer, isAudioPlaying) }
    }

    // The dialog appears only after something sets showDeleteConfirmation to true; dismissing or
    // cancelling just clears the flag, so onDeleteClick fires only from the confirm button.
    if (showDeleteConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirmation.value = false },
            confirmButton = {
                Button(
                    onClick = {
                        showDeleteConfirmation.value = false
                        onDeleteClick()
                    },
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("Delete Flash")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirmation.value = false }) {
                    Text("Cancel")
                }
            },
            title = {
                Text(
                    "Delete this Local Flash?",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )
            },
            text = {
                Text(
                    "This cannot be undone.",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodySmall
                )
            },
            shape = RoundedCornerShape(22.dp)
        )
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = card,
        shadowElevation = 3.dp
    ) {
        // Arguments are positional and must follow the callee's parameter order exactly. The call
        // returns a composable function, which is invoked straight away inside the Surface.
        LocalMomentCardBody(
            recommendationReason, moment, primary, accent, context, onSaveClick, secondary, wash,
            menuExpanded, isOwnMoment, onReportClick, onHideClick, showDeleteConfirmation,
            isAudioPlaying, audioPlayer, onLikeClick, onReplyClick, onShareClick
        )()
    }
}

/**
 * Safe to call repeatedly: with no player it only resets both flags. This keeps the play/pause
 * label in step after teardown.
 */
internal fun stopAudio(player: MutableState<MediaPlayer?>, isPlaying: MutableState<Boolean>) {
    player.value?.let {
        // Each call is wrapped on its own, so release still runs if stop throws, for example on a
        // player that never started.
        runCatching { it.stop() }
        runCatching { it.release() }
    }
    player.value = null
    isPlaying.value = false
}

@Composable
internal fun MomentMediaArea(
    moment: LocalMoment,
    isAudioPlaying: Boolean,
    onMediaClick: () -> Unit
) {
    // Text-only moments skip the media box entirely, so no aspect ratio or gradient is applied to
    // them.
    if (moment.effectiveMediaType == LocalMomentMediaType.None) {
        TextOnlyMomentSurface(moment)
        return
    }

    val imageUrl = moment.remoteDisplayImageUrl()
    // Missing ratios default to 1.35 and extremes are clamped: 2.4 becomes 1.8 and 0.5 becomes
    // 0.75, which bounds the card height for very wide or tall media.
    val mediaAspectRatio = (moment.effectiveMediaAspectRatio ?: 1.35f).coerceIn(0.75f, 1.8f)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(mediaAspectRatio)
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.linearGradient(mediaGradient(moment.category.label)))
            .semantics { contentDescription = "${moment.effectiveMediaType.name} media preview" },
        contentAlignment = Alignment.Center
    ) {
        // A remote image is used only for Image moments that have a display URL. Every other case,
        // including an image with no URL, falls to the local placeholder.
        if (imageUrl != null && moment.effectiveMediaType == LocalMomentMediaType.Image) {
            RemoteDisplayImage(
                displayUrl = imageUrl,
                postId = moment.id,
                mediaType = "image",
                modifier = Modifier
                    .fillMaxWidth()
                    .matchParentSize(),
                contentDescription = "Image media",
                scale = ContentScale.Crop
            ) {
                // The placeholder is passed as RemoteDisplayImage's trailing content, so it
                // receives the same moment, playback flag and click handler as the branch without
                // an image.
                MediaPlaceholder(moment, isAudioPlaying, onMediaClick)
            }
        } else {
            MediaPlaceholder(moment, isAudioPlaying, onMediaClick)
        }

        // The play badge is drawn on top of whatever the box shows for video. It has no click
        // handler, so tapping it does nothing.
        if (moment.effectiveMediaType == LocalMomentMediaType.Video) {
            Surface(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(56.dp)
                    .semantics { contentDescription = "Play icon" },
                shape = CircleShape,
                color = Color.Black.copy(alpha = 0.42f)
            ) {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.padding(14.dp),
                    tint = Color.White
                )
            }
        }
        // Blank labels count as missing here, so no empty dark pill is drawn. AudioPlaceholder
        // does not filter blank labels.
        val durationLabel = moment.effectiveDurationLabel?.takeIf { it.isNotBlank() }
        if (durationLabel != null) {
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(12.dp),
                shape = RoundedCornerShape(50),
                color = Color.Black.copy(alpha = 0.45f)
            ) {
                Text(
                    durationLabel,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
private fun TextOnlyMomentSurface(moment: LocalMoment) {
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val text = if (isDark) Color(0xFFF8EFE7) else Color(0xFF24170E)
    val secondary = if (isDark) Color(0xFFC0AA99) else Color(0xFF9A806D)
    val surface = if (isDark) Color(0xFF4B3526) else Color(0xFFF2DDC9)
    val card = if (isDark) Color(0xFF25201B) else Color(0xFFFFFDFC)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = surface
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                modifier = Modifier.size(42.dp),
                shape = RoundedCornerShape(14.dp),
                color = card.copy(alpha = 0.78f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = moment.category.captureIcon(),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color(0xFFE25D36)
                    )
                }
            }
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // The category label is shown as stored; only the icon is mapped per category.
                Text(
                    moment.category.label,
                    color = text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = MomentBodyFont
                )
                Text(
                    "Text-only Flash",
                    color = secondary,
                    fontSize = 10.sp,
                    fontFamily = MomentBodyFont
                )
            }
        }
    }
}

@Composable
private fun MediaPlaceholder(
    moment: LocalMoment,
    isAudioPlaying: Boolean,
    onAudioClick: () -> Unit
) {
    // The None branch is reached only by direct callers, because MomentMediaArea returns early for
    // None. onAudioClick is wired only into the audio case; image and video placeholders ignore
    // it.
    when (moment.effectiveMediaType) {
        LocalMomentMediaType.Image -> VisualPlaceholder("Photo-ready", categoryGlyph(moment.category.label))
        LocalMomentMediaType.Video -> VisualPlaceholder("Video-ready", "▶")
        LocalMomentMediaType.Audio -> AudioPlaceholder(moment, isAudioPlaying, onAudioClick)
        LocalMomentMediaType.None -> Unit
    }
}

@Composable
private fun VisualPlaceholder(label: String, glyph: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Surface(
            modifier = Modifier.size(58.dp),
            shape = RoundedCornerShape(20.dp),
            color = Color.White.copy(alpha = 0.20f)
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text(
                    text = glyph,
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
        Text(
            label,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

@Composable
private fun AudioPlaceholder(
    moment: LocalMoment,
    isAudioPlaying: Boolean,
    onAudioClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The pill's text changes only with isAudioPlaying. Starting or pausing playback is left
        // to the onAudioClick handler supplied by the caller.
        Surface(
            onClick = onAudioClick,
            shape = RoundedCornerShape(50),
            color = Color.White.copy(alpha = 0.18f)
        ) {
            Text(
                text = if (isAudioPlaying) "Pause voice" else "Play voice",
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium
            )
        }
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .semantics { contentDescription = "Audio waveform placeholder" }
        ) {
            // Bars are spread over the width; heights cycle through a 7-step pattern.
            val totalBars = 28
            // Each bar gets one slot of width/28, because the x offset multiplies barSpacing back
            // by 1.8. For a width of 280 px, barSpacing is about 5.56, bars start every 10 px and
            // each bar is 4 px wide.
            val barSpacing = size.width / (totalBars * 1.8f)
            val barWidth = barSpacing * 0.72f
            for (index in 0 until totalBars) {
                // Heights run from 2/9 to 8/9 of the canvas: index 0 gives 2/9, index 6 gives 8/9
                // and index 7 returns to 2/9. Each bar is centred vertically by the y offset.
                val height = size.height * (((index % 7) + 2) / 9.0f)
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.72f),
                    topLeft = Offset(index * barSpacing * 1.8f, (size.height - height) / 2f),
                    size = Size(barWidth, height),
                    cornerRadius = CornerRadius(10f)
                )
            }
        }
        // Only a null label falls back to "Preview"; a blank string is shown as is.
        val durationLabel = moment.effectiveDurationLabel ?: "Preview"
        Text(
            durationLabel,
            color = Color.White.copy(alpha = 0.86f),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
internal fun VisibilityPill(visibility: MomentVisibility) {
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val bg = if (isDark) Color(0xFF293B2D) else Color(0xFFE5F3E6)
    val fg = if (isDark) Color(0xFFAED2B3) else Color(0xFF52745A)

    Surface(
        shape = RoundedCornerShape(50),
        color = bg
    ) {
        Text(
            text = if (visibility == MomentVisibility.Public) "Public" else "Friends",
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
            color = fg,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = MomentBodyFont
        )
    }
}

@Composable
internal fun MomentChip(label: String) {
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val bg = if (isDark) Color(0xFF4B3526) else Color(0xFFF2DDC9)
    val fg = if (isDark) Color(0xFFD19768) else Color(0xFF956036)

    Surface(
        shape = RoundedCornerShape(50),
        color = bg
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = fg,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = MomentBodyFont
        )
    }
}

@Composable
internal fun MomentActionPill(
    icon: ImageVector,
    count: String,
    selected: Boolean,
    onClick: () -> Unit,
    contentDescription: String
) {
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val activeText = if (isDark) Color(0xFFD19768) else Color(0xFF956036)
    val bg = if (selected) {
        if (isDark) Color(0xFF4B3526) else Color(0xFFF2DDC9)
    } else {
        if (isDark) Color(0xFF332B24) else Color(0xFFF0EAE3)
    }
    // A selected pill uses the accent colour for both icon and count; unselected pills use a muted
    // tone that differs between themes.
    val tint = if (selected) activeText else if (isDark) Color(0xFFC0AA99) else Color(0xFF75675D)

    Surface(
        onClick = onClick,
        modifier = Modifier.semantics { this.contentDescription = contentDescription },
        shape = RoundedCornerShape(50),
        color = bg
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = tint
            )
            Text(
                count,
                color = tint,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = MomentBodyFont,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Matches exact label strings. Any label not listed, including Neighborhood and Recommendation,
 * gets the default pair, so renaming a label silently changes its gradient.
 */
private fun mediaGradient(category: String): List<Color> = when (category) {
    "Place Visit" -> listOf(Color(0xFF24618D), Color(0xFF12314A))
    "Food & Cafe" -> listOf(Color(0xFFF47B35), Color(0xFF7A3B1C))
    "Sports" -> listOf(Color(0xFF087F7A), Color(0xFF123A46))
    "Travel" -> listOf(Color(0xFF4B65B2), Color(0xFF1C2C5C))
    "Event" -> listOf(Color(0xFF9B5CC4), Color(0xFF2E285A))
    else -> listOf(Color(0xFF355C7D), Color(0xFF6C5B7B))
}

/**
 * Also keyed on label strings; a label that matches no case gets the fallback string.
 */
private fun categoryGlyph(category: String): String = when (category) {
    "Place Visit" -> "⌂"
    "Neighborhood" -> "◎"
    "Food & Cafe" -> "☕"
    "Sports" -> "⚽"
    "Recommendation" -> "★"
    "Travel" -> "✈"
    "Event" -> "◆"
    else -> "JL"
}

/**
 * The category's icon for the text-only surface; Other falls back to a plain note.
 */
private fun LocalMomentCategory.captureIcon(): ImageVector = when (this) {
    // The when has no else branch, so a newly added category must get a case here before the code
    // compiles.
    LocalMomentCategory.LocalUpdate -> Icons.Filled.Campaign
    LocalMomentCategory.PlaceVisit -> Icons.Filled.Place
    LocalMomentCategory.FoodCafe -> Icons.Filled.LocalCafe
    LocalMomentCategory.Event -> Icons.Filled.Event
    LocalMomentCategory.Travel -> Icons.Filled.Flight
    LocalMomentCategory.Sports -> Icons.Filled.SportsSoccer
    LocalMomentCategory.Recommendation -> Icons.Filled.Star
    LocalMomentCategory.Neighborhood -> Icons.Filled.Home
    LocalMomentCategory.Other -> Icons.AutoMirrored.Filled.Notes
}
