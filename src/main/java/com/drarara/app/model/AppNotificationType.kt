/*
 * Enumerates the notification kinds; each carries a fixed lowercase string in firestoreValue.
 */
package com.drarara.app.model

enum class AppNotificationType(val firestoreValue: String) {
    FriendRequestReceived("friend_request_received"),
    FriendRequestAccepted("friend_request_accepted"),
    MessageReceived("message_received"),
    BusinessPostNearby("business_post_nearby"),
    AdNearby("ad_nearby"),
}
