/*
 * Sorts DirectConversation values by descending lastMessageAt, with b compared against a.
 */
package com.drarara.app.model

class FirebaseFriendRepositoryDirectConversationsComparator : Comparator<DirectConversation> {
    override fun compare(a: DirectConversation, b: DirectConversation): Int {
        return compareValues(b.lastMessageAt, a.lastMessageAt)
    }
}
