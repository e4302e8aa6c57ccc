/*
 * Binds a single post to onPostClick, so invoking this reports that post.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

internal class PostClickInSection8(
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val post: DiscoveryPost
) : () -> Unit {
    override fun invoke() {
        onPostClick(post)
    }
}
