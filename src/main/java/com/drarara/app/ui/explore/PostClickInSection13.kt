/*
 * Captures a post; each call forwards that same post to the post-click callback.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

internal class PostClickInSection13(
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val post: DiscoveryPost
) : () -> Unit {
    override fun invoke() {
        onPostClick(post)
    }
}
