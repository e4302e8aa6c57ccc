/*
 * Holds one post so a no-argument click handler can pass it to onPostClick.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.DiscoveryPost

internal class PostClickInSection10(
    private val onPostClick: (DiscoveryPost) -> Unit,
    private val post: DiscoveryPost
) : () -> Unit {
    override fun invoke() {
        onPostClick(post)
    }
}
