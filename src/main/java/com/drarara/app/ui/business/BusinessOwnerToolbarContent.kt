package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.supportsTableBooking

/**
 * Item content that renders the owner actions via [BusinessOwnerToolbar]; bookings are shown only
 * when [profile]'s category supports table booking.
 */
@Composable
internal fun LazyItemScope.OwnerToolbarContent(
    onCreatePost: () -> Unit,
    onCreateFlashStory: () -> Unit,
    onOpenPromotions: () -> Unit,
    onEditProfile: () -> Unit,
    onOpenBookings: () -> Unit,
    profile: BusinessProfile,
) {
    // Promotions and companion communities share one callback, so both open promotions. Bookings
    // visibility follows the category, but onOpenBookings is still passed when bookings are
    // hidden.
    BusinessOwnerToolbar(
        onCreatePost = onCreatePost,
        onCreateFlashStory = onCreateFlashStory,
        onOpenPromotions = onOpenPromotions,
        onOpenCompanionCommunities = onOpenPromotions,
        onEditProfile = onEditProfile,
        onOpenBookings = onOpenBookings,
        showBookings = supportsTableBooking(profile.category)
    )
}
