/*
 * Pairs a follow flag with a follower count, defaulting to not following and zero.
 */
package com.drarara.app.model

data class BusinessFollowState(
    val isFollowing: Boolean = false,
    val followerCount: Long = 0L
)
