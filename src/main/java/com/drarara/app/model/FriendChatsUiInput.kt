/*
 * Load flags and counts given to resolveFriendChatsContentState to pick a list state.
 */
package com.drarara.app.model

data class FriendChatsUiInput(
    val isLoaded: Boolean,
    val loadError: String?,
    val realFriendRowCount: Int,
    val pendingRequestCount: Int,
    val demoFriendCount: Int,
)
