/*
 * Shows the current user's own story avatar, labelled Your Flash and never marked as viewed, with
 * its avatar taken from avatarText on the profile.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.UserProfile

@Composable
internal fun LazyItemScope.YourStoryItem(userProfile: UserProfile, onYourStoryClick: () -> Unit) {
    StoryAvatar(
        label = "Your Flash",
        avatar = avatarText(userProfile),
        isViewed = false,
        isOwn = true,
        onClick = onYourStoryClick
    )
}
