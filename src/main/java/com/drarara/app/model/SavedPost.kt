/*
 * Holds one saved post as immutable values; savedAtMillis falls back to 0 when not supplied.
 */
package com.drarara.app.model

data class SavedPost(
    val postId: String,
    val uid: String,
    val postType: String,
    val title: String,
    val ownerUid: String,
    val ownerDisplayName: String,
    val thumbnail: String,
    val city: String,
    val neighborhood: String,
    val savedAtMillis: Long = 0L
)
