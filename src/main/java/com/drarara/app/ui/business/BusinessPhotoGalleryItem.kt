package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessProfile

/**
 * Item content that draws the [BusinessPhotoGallery] section for [profile].
 */
@Composable
internal fun LazyItemScope.PhotoGalleryItem(
    profile: BusinessProfile,
) {
    // Only the profile is passed, so every gallery image must come from it.
    BusinessPhotoGallery(profile = profile)
}
