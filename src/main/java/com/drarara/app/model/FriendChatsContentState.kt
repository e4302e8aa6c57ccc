/*
 * The states the friend chats list can show, chosen by resolveFriendChatsContentState.
 */
package com.drarara.app.model

enum class FriendChatsContentState {
    Loading,
    Error,
    Empty,
    Content,
}
