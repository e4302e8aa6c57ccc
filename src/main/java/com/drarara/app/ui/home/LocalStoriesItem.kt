/*
 * Shows the author at the given index as a story avatar, marked as viewed when their uid is in the
 * viewed set.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LocalStoriesItem(
    items: List<HomeStoryAuthor>,
    viewedStatusIds: Set<String>,
    onStatusClick: (HomeStoryAuthor) -> Unit,
    index: Int,
) {
    val friend = items[index]
    StoryAvatar(
        label = friend.displayName.substringBefore(" "),
        avatar = friend.avatar,
        isViewed = viewedStatusIds.contains(friend.uid),
        isOwn = false,
        onClick = StatusClick(friend, onStatusClick)
    )
}
