package com.drarara.app.model

/**
 * onError defaults to a no-op, so errors are dropped unless a handler is passed in.
 */
interface NotificationRepository {
    fun observeNotifications(
        onUpdate: (List<UserNotification>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun markRead(notification: UserNotification)
    fun markAllRead()
    fun markActed(notification: UserNotification)
    fun dismiss(notification: UserNotification)
}
