/*
 * Holds one group invite with sender, recipient, status, group name and privacy; timestamps
 * default to zero.
 */
package com.drarara.app.model

data class GroupInvite(
    val inviteId: String,
    val groupId: String,
    val toUid: String,
    val fromUid: String,
    val status: String,
    val groupName: String,
    val groupPrivacy: String,
    val createdAtMillis: Long = 0,
    val updatedAtMillis: Long = 0
)
