/*
 * Maps each notification kind to its stored string and back; parsing scans the entries for an
 * exact, case-sensitive match.
 */
package com.drarara.app.model

enum class UserNotificationType(val firestoreValue: String) {
    FriendRequest(firestoreValue = "friend_request"),
    FriendAccepted(firestoreValue = "friend_accepted"),
    FriendRejected(firestoreValue = "friend_rejected"),
    GroupInvite(firestoreValue = "group_invite"),
    PrivateGroupInvite(firestoreValue = "private_group_invite"),
    GroupMessage(firestoreValue = "group_message"),
    ClubInvite(firestoreValue = "club_invite"),
    ClubUpdate(firestoreValue = "club_update"),
    ClubMessage(firestoreValue = "club_message"),
    PostLike(firestoreValue = "post_like"),
    FlashLike(firestoreValue = "flash_like"),
    PostReply(firestoreValue = "post_reply"),
    DirectMessage(firestoreValue = "direct_message"),
    BusinessCustomerMessage(firestoreValue = "business_customer_message"),
    BusinessReply(firestoreValue = "business_reply"),
    EventTicket(firestoreValue = "event_ticket"),
    EventInvite(firestoreValue = "event_invite"),
    EventUpdate(firestoreValue = "event_update"),
    EventCancelled(firestoreValue = "event_cancelled");

    companion object {
        fun fromFirestore(value: String?): UserNotificationType {
            // Null or unmatched strings, such as "Post_Like" with a capital letter, give
            // DirectMessage instead of failing, so a record of an unknown kind still loads but is
            // handled as a direct message.
            return entries.firstOrNull { it.firestoreValue == value } ?: DirectMessage
        }
    }
}
