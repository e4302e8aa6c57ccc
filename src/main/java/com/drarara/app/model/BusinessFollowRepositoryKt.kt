/*
 * Joins the business id and follower uid with an underscore, so b1 and u9 give b1_u9.
 */
@file:JvmName("BusinessFollowRepositoryKt")

package com.drarara.app.model

fun businessFollowId(businessId: String, followerUid: String): String = "${businessId}_$followerUid"
