/*
 * Lists five friendship states: none, request by either side, friends, and blocked.
 */
package com.drarara.app.model

enum class FriendshipStatus {
    None,
    RequestedByMe,
    RequestedToMe,
    Friends,
    Blocked
}
