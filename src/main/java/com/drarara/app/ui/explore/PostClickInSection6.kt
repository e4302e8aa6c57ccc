/*
 * Adapts the post-click callback into a no-argument handler bound to one post.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

internal class PostClickInSection6(
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val post: DiscoveryPost
) : () -> Unit {
    override fun invoke() {
        onPostClick(post)
    }
}
