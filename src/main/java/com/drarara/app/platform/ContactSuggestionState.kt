/*
 * The four states a contact suggestion's relationship can take.
 */
package com.drarara.app.platform

enum class ContactSuggestionState {
    AddFriend,
    Requested,
    AlreadyFriends,
    Invite
}
