/*
 * Holds one friend as six strings, id and location included.
 */
package com.drarara.app.ui.profile

private data class DemoFriend(
    val id: String,
    val avatar: String,
    val name: String,
    val username: String,
    val city: String,
    val neighborhood: String
)
