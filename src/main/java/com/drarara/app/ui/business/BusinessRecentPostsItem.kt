package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.PublicPost

/**
 * Item content that draws the [BusinessRecentPosts] section for [profile] and its [posts].
 */
@Composable
internal fun LazyItemScope.RecentPostsItem(
    profile: BusinessProfile,
    posts: List<PublicPost>,
    onCreatePost: () -> Unit,
) {
    // posts is passed on unchanged, so an empty list reaches BusinessRecentPosts, which handles
    // any empty state.
    BusinessRecentPosts(
        profile = profile,
        posts = posts,
        onCreatePost = onCreatePost
    )
}
