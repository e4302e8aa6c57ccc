/*
 * Renders the author at index as a story avatar. It pairs that author with their newest moment by
 * createdOrder, and that moment supplies the image and story id.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.LocalMoment
import com.drarara.app.model.remoteDisplayImageUrl

@Composable
internal fun LazyItemScope.EditorialFlashStoryItem(
    items: List<HomeStoryAuthor>,
    moments: List<LocalMoment>,
    viewedStatusIds: Set<String>,
    onStatusClick: (HomeStoryAuthor) -> Unit,
    index: Int,
) {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    val author = items[index]
    // Newest story of this author
    val moment = moments.asSequence()
        .filter { it.authorId == author.uid }
        .maxByOrNull { it.createdOrder }
    EditorialStoryAvatar(
        label = author.displayName.substringBefore(' ').ifBlank { "Local" },
        text = author.avatar,
        active = viewedStatusIds.contains(author.uid),
        isAdd = false,
        imageUrl = moment?.remoteDisplayImageUrl(),
        storyId = moment?.id ?: "",
        onClick = { onStatusClick(author) }
    )
}
