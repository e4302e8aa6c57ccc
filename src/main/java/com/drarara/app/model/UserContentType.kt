/*
 * Ties each content type to its stored post-type and lifecycle strings and a display label. Only
 * FlashStory is not persistent.
 */
package com.drarara.app.model

enum class UserContentType(
    val postType: String,
    val lifecycle: String,
    val displayName: String
) {
    LocalFlash(postType = "local_flash", lifecycle = "persistent", displayName = "Local Flash"),
    FlashStory(postType = "flash_story", lifecycle = "flash_24h", displayName = "Flash Story"),
    Post(postType = "post", lifecycle = "persistent", displayName = "Post")
}
