package com.drarara.app.ui.business

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessProfile

/**
 * Item content that draws the [BusinessProfileHeader] of the business profile overview; when no app
 * can share the profile, a message is reported through [onMessage].
 */
@Composable
internal fun LazyItemScope.ProfileOverviewHeader(
    profile: BusinessProfile,
    context: Context,
    onMessage: (String) -> Unit,
    onOpenStats: () -> Unit,
    onCreatePost: () -> Unit,
    onCreateFlashStory: () -> Unit,
    onEditProfile: () -> Unit,
    onLogout: () -> Unit,
) {
    // Several header actions share callbacks: rank and add-photo both start a post, update-sale
    // and edit both edit the profile, and close logs out.
    BusinessProfileHeader(
        profile = profile,
        onShare = {
            if (!shareBusiness(
                    context = context,
                    profile = profile
                )
            ) {
                // shareBusiness returns false when no app can take the share, so the caller shows
                // this message instead.
                onMessage("No sharing app is available on this device.")
            }
        },
        onReport = onOpenStats,
        onRank = onCreatePost,
        onFlashStory = onCreateFlashStory,
        onAddPhoto = onCreatePost,
        onUpdateSale = onEditProfile,
        onEdit = onEditProfile,
        onClose = onLogout
    )
}
