/*
 * Sorts Friendship values by descending lastInteractionAt, with b compared against a.
 */
package com.drarara.app.model

class FirebaseFriendRepositoryFriendsComparator : Comparator<Friendship> {
    override fun compare(a: Friendship, b: Friendship): Int {
        return compareValues(b.lastInteractionAt, a.lastInteractionAt)
    }
}
