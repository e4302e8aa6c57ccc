/*
 * Holds the set of active group IDs, which is empty by default.
 */
package com.drarara.app.model

data class GroupMembershipState(val activeGroupIds: Set<String> = emptySet())
