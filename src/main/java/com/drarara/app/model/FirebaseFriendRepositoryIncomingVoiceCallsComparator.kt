/*
 * Sorts CallRequest values by descending createdAt, with b compared against a.
 */
package com.drarara.app.model

class FirebaseFriendRepositoryIncomingVoiceCallsComparator : Comparator<CallRequest> {
    override fun compare(a: CallRequest, b: CallRequest): Int {
        return compareValues(b.createdAt, a.createdAt)
    }
}
