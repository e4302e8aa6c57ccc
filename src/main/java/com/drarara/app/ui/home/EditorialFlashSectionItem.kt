/*
 * Produces a lazy-item content lambda that renders EditorialFlashSection from the user profile,
 * story authors, moments and viewed status ids, forwarding the create, status and explore
 * callbacks.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.LocalMoment
import com.drarara.app.model.UserProfile

/**
 * Nothing is computed here; every argument goes through by position, in this order.
 */
internal fun editorialFlashSectionItem(
    userProfile: UserProfile,
    storyPeople: List<HomeStoryAuthor>,
    storyMoments: List<LocalMoment>,
    viewedStatusIds: Set<String>,
    onCreateClick: () -> Unit,
    onStatusClick: (HomeStoryAuthor) -> Unit,
    onOpenExplore: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
    EditorialFlashSection(
        userProfile,
        storyPeople,
        storyMoments,
        viewedStatusIds,
        onCreateClick,
        onStatusClick,
        onOpenExplore
    )
}
