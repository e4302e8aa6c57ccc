/*
 * Maps a friend request to its requestId, so it can be called as FriendRequestIdSelector[request].
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.FriendRequest

internal object FriendRequestIdSelector {
    operator fun get(request: FriendRequest): String = request.requestId
}
