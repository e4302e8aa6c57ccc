/*
 * Declares callback-based observing, saving and removing of saved posts.
 */
package com.drarara.app.model

interface SavedPostRepository {
    /**
     * Errors arrive as a String, and the default onError ignores them.
     */
    fun observeSavedPosts(
        onUpdate: (List<SavedPost>) -> Unit,
        onError: (String) -> Unit = {}
    ): ContentSubscription
    fun save(post: SavedPost, onResult: (ContentActionResult) -> Unit = {})
    fun remove(postId: String, onResult: (ContentActionResult) -> Unit = {})
}
