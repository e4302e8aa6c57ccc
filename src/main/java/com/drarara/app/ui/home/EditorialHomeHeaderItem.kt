/*
 * Wraps EditorialHomeHeader as a lazy list item. It forwards the possibly null profile, the unread
 * notification count and the notification and create callbacks unchanged.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.UserProfile

@Composable
internal fun LazyItemScope.EditorialHomeHeaderItem(
    userProfile: UserProfile?,
    onNotificationsClick: () -> Unit,
    notificationUnreadCount: Int,
    onCreateClick: () -> Unit,
) {
    // No check is made on notificationUnreadCount here, so zero or negative values reach the
    // header as given.
    EditorialHomeHeader(
        userProfile = userProfile,
        onNotificationsClick = onNotificationsClick,
        notificationUnreadCount = notificationUnreadCount,
        onCreateClick = onCreateClick
    )
}
