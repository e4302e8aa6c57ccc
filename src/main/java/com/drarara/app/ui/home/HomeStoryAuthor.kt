/*
 * Author identity and location fields; isBusiness defaults to false when omitted.
 */
package com.drarara.app.ui.home

data class HomeStoryAuthor(
    val uid: String,
    val displayName: String,
    val handle: String,
    val avatar: String,
    val city: String,
    val neighborhood: String,
    val isBusiness: Boolean = false
)
