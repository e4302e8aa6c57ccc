/*
 * Shows the user's own Flash avatar as a lazy list item. With no own story it acts as an add
 * button that starts creating one. Otherwise it shows that story's image and opens the user's own
 * status as a story author.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.LocalMoment
import com.drarara.app.model.UserProfile
import com.drarara.app.model.remoteDisplayImageUrl

@Composable
internal fun LazyItemScope.EditorialFlashOwnStoryItem(
    userProfile: UserProfile?,
    ownStory: LocalMoment?,
    onCreateClick: () -> Unit,
    onStatusClick: (HomeStoryAuthor) -> Unit,
) {
    // active is always false for the own avatar, and storyId falls back to an empty string when
    // there is no own story.
    EditorialStoryAvatar(
        label = "Your Flash",
        text = userProfile.homeAvatarText(),
        active = false,
        isAdd = ownStory == null,
        imageUrl = ownStory?.remoteDisplayImageUrl(),
        storyId = ownStory?.id ?: "",
        onClick = {
            // Without an own story the avatar starts creating one
            if (ownStory == null) onCreateClick() else onStatusClick(userProfile.toHomeStoryAuthor())
        }
    )
}
