/*
 * Shows one gallery photo full-screen on black, with buttons to close it or step through the
 * gallery by writing into the shared selectedGalleryIndex state. The caller holds that state and
 * passes in the current index and URL, so this composable reads them as plain values and only
 * writes back. Close writes null, and the arrows write a new index. The arrows appear only when
 * the gallery has more than one photo.
 */
package com.drarara.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.drarara.app.model.BusinessProfile
import com.drarara.app.ui.components.RemoteDisplayImage

// Full-screen viewer for one photo of the business gallery, with close and previous/next controls.
@Composable
internal fun PublicBusinessGalleryViewerContent(
    profile: BusinessProfile,
    selectedIndex: Int,
    selectedPhotoUrl: String?,
    selectedGalleryIndex: MutableState<Int?>,
) {
    // The Box stacks its children in order, so the buttons and counter aligned to its edges are
    // drawn above the full-size image.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // The postId joins the owner account id and the index, so each photo of each business gets
        // its own id. Fit scaling keeps the whole photo visible inside the 24 dp inset.
        RemoteDisplayImage(
            displayUrl = selectedPhotoUrl,
            postId = "business-gallery-viewer-${profile.ownerAccountId}-$selectedIndex",
            mediaType = "image",
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            contentDescription = "${profile.businessName} photo ${selectedIndex + 1}",
            scale = ContentScale.Fit,
            fallback = { CircularProgressIndicator(color = Color.White) },
        )
        // This lambda is remembered per state object and captures only that state, so it does not
        // depend on the current index.
        val onClose: () -> Unit = remember(selectedGalleryIndex) { { selectedGalleryIndex.value = null } }
        IconButton(
            onClick = onClose,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(12.dp),
            content = { Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White) },
        )
        // With a single photo both arrows would only reselect it, so they are left out.
        if (profile.galleryUrls.size > 1) {
            // The keys include selectedIndex and profile because the lambda captures them. Without
            // those keys it would keep computing from the index it first saw.
            val onPrevious: () -> Unit = remember(
                selectedGalleryIndex,
                selectedIndex,
                profile,
            ) {
                {
                    // Wraps around to the last photo when going back from the first one.
                    val first0: Int = (selectedIndex - 1 + profile.galleryUrls.size) % profile.galleryUrls.size
                    // With four photos, index 0 gives (0 - 1 + 4) % 4 = 3. The size is added first
                    // because Kotlin's % takes the sign of the left operand.
                    selectedGalleryIndex.value = first0
                }
            }
            IconButton(
                onClick = onPrevious,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(8.dp),
                content = {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Previous photo", tint = Color.White)
                },
            )
            val onNext: () -> Unit = remember(
                selectedGalleryIndex,
                selectedIndex,
                profile,
            ) {
                {
                    // With four photos, index 3 gives (3 + 1) % 4 = 0, which is back to the first
                    // photo.
                    val first0: Int = (selectedIndex + 1) % profile.galleryUrls.size
                    selectedGalleryIndex.value = first0
                }
            }
            IconButton(
                onClick = onNext,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(8.dp),
                content = {
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Next photo", tint = Color.White)
                },
            )
        }
        // The counter is 1-based for display, while selectedIndex stays 0-based.
        Text(
            text = "${selectedIndex + 1} / ${profile.galleryUrls.size}",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(24.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
