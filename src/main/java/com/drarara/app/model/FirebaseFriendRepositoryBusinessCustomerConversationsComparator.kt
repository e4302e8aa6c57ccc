/*
 * Sorts DirectConversation values by descending lastMessageAt, because the operands to
 * compareValues are swapped.
 */
package com.drarara.app.model

class FirebaseFriendRepositoryBusinessCustomerConversationsComparator : Comparator<DirectConversation> {
    override fun compare(a: DirectConversation, b: DirectConversation): Int {
        return compareValues(b.lastMessageAt, a.lastMessageAt)
    }
}
