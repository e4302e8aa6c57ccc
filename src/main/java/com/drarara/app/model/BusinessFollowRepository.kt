/*
 * Callback contract for following businesses: follow and unfollow answer with a
 * BusinessFollowResult, and the observe methods deliver updates and return a FriendSubscription.
 */
package com.drarara.app.model

interface BusinessFollowRepository {
    fun follow(
        profile: BusinessProfile,
        onResult: (BusinessFollowResult) -> Unit
    )

    fun unfollow(
        businessId: String,
        onResult: (BusinessFollowResult) -> Unit
    )

    fun observeBusinessFollowState(
        businessId: String,
        onUpdate: (BusinessFollowState) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription

    fun observeFollowedBusinessIds(
        onUpdate: (Set<String>) -> Unit,
        onError: (String) -> Unit = {}
    ): FriendSubscription
}
