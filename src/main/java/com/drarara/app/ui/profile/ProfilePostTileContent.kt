/*
 * Draws one profile grid tile for a post in stacked layers: a gradient background, then a media
 * layer, then either a small media-type badge or the centred post title. The caller works out the
 * two visual flags and any decoded bitmap; the class holds them and renders them when invoked as a
 * composable. Children of the Box draw in order, so each later layer paints over the earlier ones.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.drarara.app.model.MediaAttachmentType
import com.drarara.app.ui.components.RemoteDisplayImage
import com.drarara.app.ui.components.VideoThumbnailSurface

/**
 * The visual flags are separate from mediaBitmap, and their combination picks the branches below:
 * a video flag with no bitmap shows a generic video surface, while a video flag with a bitmap
 * shows that frame as an image instead.
 */
internal class ProfilePostTileContent(
    private val post: ProfilePostItem,
    private val hasVideoVisual: Boolean,
    private val mediaBitmap: ImageBitmap?,
    private val hasImageVisual: Boolean
) {
    @Composable
    operator fun invoke() {
        // The gradient comes from profileTileGradient(post) and is always painted, so it stays
        // visible wherever the media layer draws nothing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.linearGradient(colors = profileTileGradient(post))),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the video-without-bitmap case uses the generic surface; when a frame has been
            // decoded, control falls through to the image branches.
            if (hasVideoVisual && mediaBitmap == null) {
                VideoThumbnailSurface(
                    modifier = Modifier.matchParentSize(),
                    contentDescription = "${post.title} video preview"
                )
            } else {
                // Copied into locals so the null checks in the when branches smart-cast them to
                // non-null.
                val remoteImageUrl = post.remoteImageUrl
                val mediaType = post.mediaType
                when {
                    // A remote URL takes priority over the local bitmap, and mediaType is always
                    // passed as "image" here, whatever post.mediaType holds.
                    remoteImageUrl != null -> {
                        RemoteDisplayImage(
                            displayUrl = remoteImageUrl,
                            postId = post.id,
                            mediaType = "image",
                            modifier = Modifier
                                .matchParentSize()
                                .clip(RoundedCornerShape(4.dp)),
                            contentDescription = "${post.title} post image",
                            scale = ContentScale.Crop
                        ) {
                            // Shows the local bitmap while the remote image is not available
                            if (mediaBitmap != null) {
                                // Left without a description because the enclosing remote image
                                // already carries one.
                                Image(
                                    bitmap = mediaBitmap,
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                    }
                    // Reached only when there is no remote URL; audio posts draw no bitmap here,
                    // so for example an Audio post with a bitmap and no URL shows just the
                    // gradient.
                    mediaBitmap != null -> {
                        if (mediaType != MediaAttachmentType.Audio) {
                            // The description falls back to "Media" when mediaType is null.
                            Image(
                                bitmap = mediaBitmap,
                                contentDescription = "${mediaType?.name ?: "Media"} post thumbnail",
                                modifier = Modifier
                                    .matchParentSize()
                                    .clip(RoundedCornerShape(4.dp)),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            }
            // The badge needs both the image flag and a known media type, and because the title
            // block below needs the flag to be false, the badge and title never appear together.
            if (hasImageVisual && post.mediaType != null) {
                Surface(
                    modifier = Modifier
                        .align(androidx.compose.ui.Alignment.TopEnd)
                        .padding(6.dp)
                        .size(24.dp),
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.46f)
                ) {
                    // Small badge naming the attached media type
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Shows the first letter of the enum name, so Audio becomes "A"; orEmpty
                        // keeps the text non-null.
                        Text(
                            text = post.mediaType?.name?.take(1).orEmpty(),
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.White
                        )
                    }
                }
            }
            // Tiles without an image visual show the title over the gradient in place of media.
            if (!hasImageVisual) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(10.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Long titles are cut off at four lines and end with an ellipsis.
                    Text(
                        text = post.title,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }
    }
}
