package com.drarara.app.ui.hub

import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRequest
import com.drarara.app.model.RealFriendChatRow

/** Reports a friend request answer: the given text on success, the error's message otherwise. */
internal fun reportFriendRequestResult(onMessage: (String) -> Unit, result: FriendActionResult, successText: String) {
    when (result) {
        FriendActionResult.Success -> onMessage(successText)
        is FriendActionResult.Error -> onMessage(result.message)
    }
}

/** The friend of a chat row as a public profile; the row holds no place or account type. */
internal fun RealFriendChatRow.toPublicProfile(): FriendPublicProfile =
    FriendPublicProfile(
        uid = uid,
        displayName = displayName,
        username = username,
        avatar = avatar,
        city = "",
        neighborhood = "",
        accountType = "",
    )

/** The sender of a friend request as a public profile. */
internal fun FriendRequest.toSenderProfile(): FriendPublicProfile =
    FriendPublicProfile(
        uid = fromUid,
        displayName = fromDisplayName,
        username = fromUsername,
        avatar = fromAvatar,
        city = "",
        neighborhood = "",
        accountType = "",
    )
