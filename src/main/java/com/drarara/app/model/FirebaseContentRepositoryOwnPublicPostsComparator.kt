/*
 * Sorts PublicPost values by descending createdAtMillis, with b compared against a.
 */
package com.drarara.app.model

class FirebaseContentRepositoryOwnPublicPostsComparator : Comparator<PublicPost> {
    override fun compare(a: PublicPost, b: PublicPost): Int {
        return compareValues(b.createdAtMillis, a.createdAtMillis)
    }
}
