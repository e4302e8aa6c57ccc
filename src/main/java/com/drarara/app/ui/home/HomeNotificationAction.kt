/*
 * Five named actions; declaration order fixes each constant's ordinal.
 */
package com.drarara.app.ui.home

enum class HomeNotificationAction {
    Accept,
    Decline,
    Open,
    View,
    MarkRead
}
