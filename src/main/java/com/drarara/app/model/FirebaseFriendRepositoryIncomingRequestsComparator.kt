/*
 * Sorts FriendRequest values by descending createdAt, with b compared against a.
 */
package com.drarara.app.model

class FirebaseFriendRepositoryIncomingRequestsComparator : Comparator<FriendRequest> {
    override fun compare(a: FriendRequest, b: FriendRequest): Int {
        return compareValues(b.createdAt, a.createdAt)
    }
}
