/*
 * A compile-time flag, set to false and read through areDemoFriendsEnabled, gates demo friends.
 */
package com.drarara.app.model

const val ENABLE_DEMO_FRIENDS = false

fun areDemoFriendsEnabled(): Boolean = ENABLE_DEMO_FRIENDS
