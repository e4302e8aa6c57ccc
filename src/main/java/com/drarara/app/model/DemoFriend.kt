/*
 * An immutable demo friend, whose sampleMessages seed the friend's chat.
 */
package com.drarara.app.model

data class DemoFriend(
    val id: String,
    val displayName: String,
    val username: String,
    val city: String,
    val neighborhood: String,
    val interests: List<String>,
    val lastMessage: String,
    val avatar: String,
    val sampleMessages: List<String>
)
